/*
 * Holds one uploaded resource's metadata and turns it into the OPSResource and OPSResourceTask
 * objects used by callers. Status starts as Uploading and is replaced by setStatus from a server
 * string. Expiry is stored as an absolute epoch-seconds string, set either directly or from a
 * relative max age. isValidityPeriod compares that value with the current time.
 */
package com.garbelix.resourcestorage.bean;

import com.garbelix.util.LogUtils;
import com.garbelix.resourcestorage.OPSResource;
import com.garbelix.resourcestorage.OPSResourceTask;

import java.util.Map;

public class OPSResourcePack {
    private static final String TAG = "OPSResource";

    private String fileKey;
    private String id;
    private String uniqueIdentifier;
    private String resourceId;
    private String localPath;
    private OPSUploadType type;
    private String statusStr;
    private String validityPeriod; //过期时间
    /**
     * Held on a 0 to 100 scale; the task built from this pack divides it by 100, so 45 becomes
     * 0.45.
     */
    private float progress;
    private Map<String, String> payload;

    /**
     * Remains Uploading until setStatus is called.
     */
    private OPSResourceStatus status;

    public OPSResourcePack() {
        status = OPSResourceStatus.Uploading;
    }

    public String getFileKey() {
        return fileKey;
    }

    public String getId() {
        return id;
    }

    public String getLocalPath() {
        return localPath;
    }

    /**
     * fileKey is exposed to the resource as its download key; id, local path, status and progress
     * are not copied.
     */
    public OPSResource getOPSResource() {
        OPSResource resource = new OPSResource();
        resource.setType(type);
        resource.setResourceId(resourceId);
        resource.setDownloadKey(fileKey);
        resource.setPayload(payload);
        resource.setUniqueIdentifier(uniqueIdentifier);
        return resource;
    }

    /**
     * The task carries the local-side data: path, id, status and fractional progress, but not the
     * file key or payload.
     */
    public OPSResourceTask getOPSResourceTask() {
        OPSResourceTask task = new OPSResourceTask();
        task.setType(type);
        task.setLocalPath(localPath);
        task.setId(id);
        task.setStatus(status);
        task.setProgress(progress/100);
        return task;
    }

    public Map<String, String> getPayload() {
        return payload;
    }

    public float getProgress() {
        return progress;
    }

    public String getResourceId() {
        return resourceId;
    }

    public OPSResourceStatus getStatus() {
        return status;
    }

    public String getStatusStr() {
        return statusStr;
    }

    public OPSUploadType getType() {
        return type;
    }

    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    public String getValidityPeriod() {
        return validityPeriod;
    }

    /**
     * Returns true only while the stored expiry second is still in the future. A null or
     * unparseable value leaves validity at 0, so the result is false. For example, stored
     * "1000600" with the current time at 1000000 gives true.
     */
    public boolean isValidityPeriod(){
        long nowTime = System.currentTimeMillis() / 1000;
        long validity = 0;
        try {
            validity = Integer.parseInt(validityPeriod);
        }catch (Exception e){
            LogUtils.d(TAG, "time is error",e);
        }
        LogUtils.d(TAG, "getValidityPeriod nowTime= "+nowTime+" ; " +
                "validityPeriodTime= " + validity);
        return nowTime<validity;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * Takes a relative lifetime in seconds and stores it as an absolute expiry, unlike
     * setValidityPeriod, which stores its argument as given.
     */
    public void setMaxAge(String maxAge) {
        validityPeriod = setValidityPeriodTime(maxAge);
    }

    public void setPayload(Map<String, String> payload) {
        this.payload = payload;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * The raw string is kept. "pass" maps to Success and "review" to UnderReview; any other value,
     * including null, maps to Denied.
     */
    public void setStatus(String statusString) {
        setStatusStr(statusString);
        if ("pass".equals(statusString)){
            this.status = OPSResourceStatus.Success;
        }else if ("review".equals(statusString)){
            this.status = OPSResourceStatus.UnderReview;
        }else {
            this.status = OPSResourceStatus.Denied;
        }
    }

    private void setStatusStr(String statusStr) {
        this.statusStr = statusStr;
    }

    public void setType(OPSUploadType type) {
        this.type = type;
    }

    public void setUniqueIdentifier(String uniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
    }

    public void setValidityPeriod(String validityPeriod) {
        this.validityPeriod = validityPeriod;
    }

    @Override
    public String toString() {
        return "OPSResourcePack{" +
                "fileKey='" + fileKey + '\'' +
                ", id='" + id + '\'' +
                ", uniqueIdentifier='" + uniqueIdentifier + '\'' +
                ", resourceId='" + resourceId + '\'' +
                ", localPath='" + localPath + '\'' +
                ", type=" + type +
                ", statusStr='" + statusStr + '\'' +
                ", validityPeriod='" + validityPeriod + '\'' +
                ", progress=" + progress +
                ", payload=" + payload +
                ", status=" + status +
                '}';
    }

    /**
     * 设置过期时间，加上当前时间，获得时间戳
     */
    private String setValidityPeriodTime(String time) {
        // An unparseable or null time falls back to 180 seconds. A valid "600" with the current
        // time at 1000000 yields "1000600".
        int timeVaule = 0;
        try {
            timeVaule = Integer.valueOf(time);
        }catch (Exception e){
            LogUtils.d(TAG, "time is error",e);
            timeVaule=60*3;
        }
        long nowTime = System.currentTimeMillis()/1000;
        long validityPeriodTime = timeVaule+nowTime;
        LogUtils.d(TAG, "getValidityPeriod nowTime= "+nowTime+" ; " +
                "validity= " + validityPeriodTime);
        return String.valueOf(validityPeriodTime);
    }
}
