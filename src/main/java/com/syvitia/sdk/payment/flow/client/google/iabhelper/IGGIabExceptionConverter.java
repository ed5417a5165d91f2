/*
 * Maps an IabResult to an IGGException. A null result gives code 120301 with nothing attached.
 * Response codes -1011 and -1012 give 120104, codes -1000 to -1008 and -1010 give 120302, and any
 * other code keeps 120301.
 */
package com.syvitia.sdk.payment.flow.client.google.iabhelper;

import com.android.trivialdrives.util.IabResult;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;

public class IGGIabExceptionConverter {

    public IGGException conver(IabResult iabResult) {
        IGGException exception = IGGException.exception("120301", "20");
        if (iabResult!=null){
            // The raw response code becomes the underlying exception of whichever exception is
            // returned, so the original code stays readable next to the mapped one.
            IGGException raw = IGGException.exception(iabResult.getResponse()+"");
            switch (iabResult.getResponse()){
                case -1012:
                case -1011:
                    exception = IGGExceptionUtils.instantiatedIGGException("120104","20",iabResult.getResponse());
                    break;
                case -1010:
                case -1008:
                case -1007:
                case -1006:
                case -1005:
                case -1004:
                case -1003:
                case -1002:
                case -1001:
                case -1000:
                    exception = IGGExceptionUtils.instantiatedIGGException("120302","20",iabResult.getResponse());
                    break;
                // -1009 and every unlisted code land here and keep the 120301 exception built at
                // the top.
                default:
                    break;
            }
            exception.underlyingException(raw);
        }
        return exception;
    }
}
