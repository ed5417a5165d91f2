/*
 * Runs the three server calls of an account transfer for one game. registerForTransfer uploads the
 * current account's profile and gets a transfer key with a validity period. registrationOf fetches
 * the profile stored under a key, and transfer moves the account using that key. Each call posts
 * the game id and the participator's access key and answers only through its listener, from the
 * request-finish callback. Transport errors map to per-operation codes, and a non-zero
 * shortErrCode is passed on as the detail. Unparseable JSON gets detail 301.
 */
package com.syvitia.sdk.account.transfer;

import android.text.TextUtils;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.cgi.builder.IGGServiceRequestUMSBuilder;
import com.syvitia.sdk.service.request.prefixe.IGGSDKServiceCall;
import com.syvitia.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGAccountTransferAgent {

	private static final String TAG = "IGGAccountTransferAgent";
	
	private String gameId;
	/**
	 * The registration from the last registerForTransfer reply, kept so that stop can cancel its
	 * countdown. It is replaced on every parsed reply, failures included.
	 */
	private IGGAccountTransferRegistration registration;
	
	public IGGAccountTransferAgent(String gameId) {
		this.gameId = gameId;
	}
	
	public void registerForTransfer(IGGAccountTransferParticipator participator,final IGGAccountTransferRegistrationProfile profile, final IGGAccountTransferRegistrationListener listener) {

		HashMap<String, String> parms = new HashMap<>();
		parms.put("m_game_id", gameId);
		LogUtils.i(TAG,"registerForTransfer m_game_id:" + gameId);
		parms.put("access_key", participator.getAccessKey());
		// The access key is deliberately kept out of the log.
		LogUtils.i(TAG,"registerForTransfer access_key: <hidden>");
		String transferData = profile.toJson();
		parms.put("m_transfer_data", transferData);
		LogUtils.i(TAG,"registerForTransfer m_transfer_data:" + transferData);
		String serviceName = "/public/getTransferKey?short_code=1";
		
		IGGServiceRequest.Builder builder = new IGGServiceRequestUMSBuilder(serviceName).heads(null).parameters(parms)
        .method(IGGServiceRequest.RequestMethod.POST).requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {

		@Override
		public void onFinished(IGGException e, String result) {
			if (e.isOccurred()) {
				// On a transport failure there is no registration, and the field keeps its
				// previous value.
				listener.onCompleted(mapRegisterError(e), null);
				return;
			}
			
			LogUtils.i("registerForTransfer",result);
            try {
				JSONObject jsonObj = new JSONObject(result);
				String token = null;
				Date epiry;
				
				// "0" means success. getString throws on a missing key, which sends the reply to
				// the JSON catch below.
				String code = jsonObj.getString("shortErrCode");
			    if(TextUtils.equals(code,"0")){
			    	JSONObject resultObj = jsonObj.getJSONObject("result");
					// The key is at result["0"]["return"] and its lifetime in seconds at
					// result["0"]["period_of_validity"].
					JSONObject jsonTokenObj = resultObj.getJSONObject("0");
					token = jsonTokenObj.getString("return");
					long expirySpan = 0L;
					expirySpan = jsonTokenObj.getLong("period_of_validity");
					// Expiry counts from receipt on this device: period_of_validity 600 gives now
					// + 600000 ms. The 1000l literal keeps the product in long.
					epiry = new Date(System.currentTimeMillis() + 1000l * expirySpan);
					SimpleDateFormat formatter= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
					String expDateTime = formatter.format(epiry); 
					LogUtils.i(TAG,"registerForTransfer expire date:" + expDateTime);
					registration = new IGGAccountTransferRegistration(token, epiry, profile);
					listener.onCompleted(IGGException.noneException(), registration);			    	
			    }
			    else {
			    	// Failures still deliver a registration, with an empty token and null expiry.
			    	// readableTransferToken then returns "", and a countdown started from it
			    	// schedules nothing.
			    	registration = new IGGAccountTransferRegistration("", null, profile);
			    	IGGException ex = IGGExceptionUtils.instantiatedIGGException("111804", "10", com.syvitia.util.safelang.Integer.parseIntSafety(code));
		            listener.onCompleted(ex, registration);
			    }
			
			} catch (JSONException ex) {
				LogUtils.e("", "", ex);
				registration = new IGGAccountTransferRegistration("", null, profile);
		        IGGException ex2 = IGGExceptionUtils.instantiatedIGGException("111803", "20", 301);
		        listener.onCompleted(ex2, registration);
			}
		}
		});

		new IGGSDKServiceCall().call(builder.build());	
	}
	
	/**
	 * registration.stop cancels only the timer made by its latest getCountdownTimer call.
	 * Registrations from registrationOf are not kept here.
	 */
	public void stop() {
		if (registration != null) {
			registration.stop();
		}
	}
	
	/**
	 * Looks up the profile stored under a transfer key, which is sent as m_key.
	 */
	public void registrationOf(final String token, IGGAccountTransferParticipator participator, final IGGAccountTransferRegistrationListener listener) {

		HashMap<String, String> parms = new HashMap<>();
		parms.put("m_game_id", gameId);
		parms.put("access_key", participator.getAccessKey());
		parms.put("m_key", token);
		String serviceName = "/public/getTransferData?short_code=1";

		IGGServiceRequest.Builder builder = new IGGServiceRequestUMSBuilder(serviceName).heads(null).parameters(parms)
			.method(IGGServiceRequest.RequestMethod.POST).requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {

		@Override
		public void onFinished(IGGException e, String result) {
			
			if (e.isOccurred()) {
				listener.onCompleted(mapRegistrationOfError(e), null);
				return;
			}
			
			IGGAccountTransferRegistrationProfile profile = new IGGAccountTransferRegistrationProfile();
		    try {
		    	LogUtils.i(TAG, "registrationOf result:" + result);
				JSONObject jsonObj = new JSONObject(result);
				// This local variable shadows the field, so lookups never change what stop
				// cancels.
				IGGAccountTransferRegistration registration = null;

				String code = jsonObj.getString("shortErrCode");
			    if(TextUtils.equals(code,"0")) {
			    	JSONObject mTransferDataObj = jsonObj.getJSONObject("result");
					String mTransferData = mTransferDataObj.getString("m_transfer_data");
					// m_transfer_data is itself a JSON string in the shape that
					// IGGAccountTransferRegistrationProfile.toJson writes, so it is parsed a
					// second time. name, iggid, version and extra are all required.
					JSONObject transObj = new JSONObject(mTransferData);
	    			String name = transObj.getString("name");
	    			String iggid = transObj.getString("iggid");
	    			int version = transObj.getInt("version");
	    			
	    			profile.setVersion(version);
	    			profile.setName(name);
	    			profile.setIGGId(iggid);
	    			
	    			HashMap extraDic = new HashMap<String,String>();
	    			
	    			JSONObject extra = transObj.getJSONObject("extra");
	    			Iterator<String> keysItor = extra.keys();
	    			while (keysItor.hasNext()) {
	    				String key = keysItor.next();
	    				LogUtils.d("registrationOf", key);
	    				// getString coerces non-string values, so a number in extra comes back as
	    				// its text.
	    				String value = extra.getString(key);
	    				LogUtils.d("registrationOf", value);
	    				extraDic.put(key, value);
	    			}
	    			profile.setExtra(extraDic);
			    	// The registration carries the queried token and a null expiry, so its
			    	// countdown never starts.
			    	registration = new IGGAccountTransferRegistration(token, null, profile);
					listener.onCompleted(IGGException.noneException(), registration);
			    } else {
			    	registration = new IGGAccountTransferRegistration(token, null, profile);
	        		IGGException ex = IGGExceptionUtils.instantiatedIGGException("111808", "10", com.syvitia.util.safelang.Integer.parseIntSafety(code));
					listener.onCompleted(ex,registration);
			    }

			} catch (JSONException ex) {
				LogUtils.e("","",ex);
				// If "extra" was missing, the profile already has its name, id and version but no
				// extras.
				IGGAccountTransferRegistration registration = new IGGAccountTransferRegistration(token, null, profile);
	        	IGGException ex2 = IGGExceptionUtils.instantiatedIGGException("111807", "20", 301);
				listener.onCompleted(ex2,registration);
			}
		}
		});
			
		new IGGSDKServiceCall().call(builder.build());
	}
	
	/**
	 * Sends the registration's token as m_key together with only=1. Success needs shortErrCode "0"
	 * and result.return "1".
	 */
	public void transfer(final IGGAccountTransferRegistration registration, IGGAccountTransferParticipator participator, final IGGAccountTransferListener listener) {
		
	    HashMap<String, String> parms = new HashMap<>();
	    
	    parms.put("m_game_id", gameId);
	    parms.put("access_key", participator.getAccessKey());
	    parms.put("m_key", registration.getTransferToken());
	    parms.put("only", "1");
	    	
		String serviceName = "/public/Transfer?short_code=1";
		
		IGGServiceRequest.Builder builder = new IGGServiceRequestUMSBuilder(serviceName).heads(null).method(IGGServiceRequest.RequestMethod.POST).parameters(parms)
		        .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {

		@Override
		public void onFinished(IGGException e, String response) {
			if (e.isOccurred()) {
				listener.onCompleted(mapTransferError(e));
			} else {
				
				// the last 32 characters of the response are not part of the JSON body
		        String resultStr = response.substring(0, response.length() - 32);
		        try {
					JSONObject jResponse = new JSONObject(resultStr);
		            String shortErrCode = jResponse.getString("shortErrCode");
		         
		            if (TextUtils.equals(shortErrCode, "0")) {
		                JSONObject resultObj = jResponse.getJSONObject("result");
		                String ret = resultObj.getString("return");	
		                
		                // Any other return value under code 0 is reported as 111813 with detail
		                // 1009.
		                if (ret.equals("1")) {
		                	listener.onCompleted(IGGException.noneException());
		                } else  {							
							IGGException ex = IGGExceptionUtils.instantiatedIGGException("111813", "10", 1009);
			            	listener.onCompleted(ex);
		                }
		            }
		            else if (TextUtils.equals(shortErrCode, "22")) {
						IGGException ex = IGGExceptionUtils.instantiatedIGGException("111812", "10", com.syvitia.util.safelang.Integer.parseIntSafety(shortErrCode));
		            	listener.onCompleted(ex);
		            }
		            else {
						IGGException ex = IGGExceptionUtils.instantiatedIGGException("111809", "10", com.syvitia.util.safelang.Integer.parseIntSafety(shortErrCode));
		            	listener.onCompleted(ex);
		            }
		   
				} catch (JSONException ex) {
					LogUtils.e("", "", ex);
					IGGException ex2 = IGGExceptionUtils.instantiatedIGGException("111811", "20", 301);
					listener.onCompleted(ex2);
				}
			}
		}
		});
		
		new IGGSDKServiceCall().call(builder.build());
	}

	/**
	 * Codes 4000 and 6000 map to 111810/"32", codes 5000 and 5001 map to 111811/"20", and anything
	 * else maps to 111809/"10". The original code is kept as the underlying exception, so 5001
	 * gives 111811 wrapping a 5001 error.
	 */
	private IGGException mapTransferError(IGGException e) {
		IGGException originError = IGGException.exception(e.getCode());
    	int code = e.getCodeInteger();
		IGGException resultEx;
		switch (code){
			case 4000 :
			case 6000 : resultEx = IGGException.exception("111810", "32").underlyingException(originError); break;
			case 5000 :
			case 5001 : resultEx = IGGException.exception("111811", "20").underlyingException(originError); break;
			default : resultEx = IGGException.exception("111809", "10").underlyingException(originError);
		}
		return resultEx;
	}

	/**
	 * Same grouping for registrationOf: 111806, 111807 and 111805.
	 */
	private IGGException mapRegistrationOfError(IGGException e) {
		IGGException originError = IGGException.exception(e.getCode());
    	int code = e.getCodeInteger();
		IGGException resultEx;
		switch (code){
			case 4000 :
			case 6000 : resultEx = IGGException.exception("111806", "32").underlyingException(originError); break;
			case 5000 :
			case 5001 : resultEx = IGGException.exception("111807", "20").underlyingException(originError); break;
			default : resultEx = IGGException.exception("111805", "10").underlyingException(originError);
		}
		return resultEx;
	}

	/**
	 * Same grouping for registerForTransfer: 111802, 111803 and 111801. 111803/"20" is also used
	 * there for unparseable replies.
	 */
	private IGGException mapRegisterError(IGGException e) {
		IGGException originError = IGGException.exception(e.getCode());
    	int code = e.getCodeInteger();
		IGGException resultEx;
		switch (code){
			case 4000 :
			case 6000 : resultEx = IGGException.exception("111802", "32").underlyingException(originError); break;
			case 5000 :
			case 5001 : resultEx = IGGException.exception("111803", "20").underlyingException(originError); break;
			default : resultEx = IGGException.exception("111801", "10").underlyingException(originError);
		}
		return resultEx;
	}

	/**
	 * registration is null after a transport error and non-null otherwise, even when e reports a
	 * server or parse failure.
	 */
	public interface IGGAccountTransferRegistrationListener {
		void onCompleted(IGGException e, IGGAccountTransferRegistration registration);
	}

	public interface IGGAccountTransferListener {
		void onCompleted(IGGException e);
	}
  
}
