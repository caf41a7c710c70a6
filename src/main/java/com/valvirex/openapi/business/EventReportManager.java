/*
 * Builds typed report objects for promotion, activity, upgrade, verification-code, app-status,
 * meeting-room-share and share events. Each one is wrapped in a CollectionReport under a
 * collection name, serialized to JSON, logged at debug level and posted as text through the
 * RestApiAccessor. Most public methods fill only their event-specific fields and hand off to
 * reportEvent, which stamps the shared device and client fields through fillBasicInformation
 * before sending. reportShareEvent instead builds its envelope inline and sets a smaller group of
 * common fields itself. No fields change after construction.
 */
package com.valvirex.openapi.business;

import android.content.Context;
import android.log.LogWriter;
import android.os.Build;
import android.utils.DeviceInfoUtils;
import android.utils.VersionUtil;

import com.valvirex.openapi.business.po.report.AppStatusReport;
import com.valvirex.openapi.business.po.report.BaseContent;
import com.valvirex.openapi.business.po.report.CmrShareReport;
import com.valvirex.openapi.business.po.report.CollectionReport;
import com.valvirex.openapi.business.po.report.OperationActivityReport;
import com.valvirex.openapi.business.po.report.PromotionReport;
import com.valvirex.openapi.business.po.report.ShareReport;
import com.valvirex.openapi.business.po.report.UpgradeReport;
import com.valvirex.openapi.business.po.report.VerficationCodeReport;
import com.valvirex.openapi.business.rest.RestApiAccessor;

import fenneto.utils.JsonUtil;

/**
 *
 * this class is used to report the application event such as promotion clicked, promotion shown.
 *
 */
public class EventReportManager {
    /**
     * Sends the final JSON text; every public report method ends in a call on it, either directly
     * or through reportEvent.
     */
    private RestApiAccessor mRestApiAccessor;
    /**
     * Used only to read the client version code.
     */
    private Context mContext;

    public EventReportManager(RestApiAccessor mRestApiAccessor, Context mContext) {
        this.mRestApiAccessor = mRestApiAccessor;
        this.mContext = mContext;
    }

    /**
     * Promotion and operation-activity reports share the system_notice_statistics collection name;
     * only their content differs, with operation-activity adding a biztype field.
     */
    public void reportPromotion(String type, long deviceId, long userId, String msgId) {
        PromotionReport content = new PromotionReport();
        content.setType(type);
        content.setDeviceid(deviceId);
        content.setUserid(userId);
        content.setMsgid(msgId);
        reportEvent("system_notice_statistics", content);
    }

    public void reportOperationActivity(String biztype, String type, long deviceId, long userId, String msgId) {
        OperationActivityReport content = new OperationActivityReport();
        content.setBiztype(biztype);
        content.setType(type);
        content.setDeviceid(deviceId);
        content.setUserid(userId);
        content.setMsgid(msgId);
        reportEvent("system_notice_statistics", content);
    }

    public void reportUpgradeEvent(String type, long deviceId, long userId) {
        UpgradeReport content = new UpgradeReport();
        content.setType(type);
        content.setDeviceid(deviceId);
        content.setUserid(userId);
        reportEvent("system_upgrade_statistics", content);
    }

    /**
     * Carries the phone number as given, alongside the business type, promotion channel and
     * action.
     */
    public void reportVerificationCodeEvent(String bizType, String promotedway, String action, String phonenumber) {
        VerficationCodeReport content = new VerficationCodeReport();
        content.setBiztype(bizType);
        content.setAction(action);
        content.setPhonenumber(phonenumber);
        content.setPromotedway(promotedway);
        reportEvent("verification_code_statistics", content);
    }

    public void reportAppStatus(String status, long deviceId, long userId) {
        AppStatusReport content = new AppStatusReport();
        content.setStatus(status);
        content.setDeviceid(deviceId);
        content.setUserid(userId);
        reportEvent("app_status_statistics", content);
    }

    /**
     * Event fields go through the CmrShareReport constructor rather than setters; the basic device
     * fields are still added by reportEvent.
     */
    public void reportCmrShare(String cmrId, String status, long deviceId, long userId) {
        CmrShareReport content = new CmrShareReport(cmrId, status, deviceId, userId);
        reportEvent("app_cloud_meeting_room_sharing", content);
    }

    /**
     * Bypasses reportEvent: share type and URL sit in a nested Detail object, the user goes in uid
     * rather than userid, and the version is "1" instead of "1.0". Manufacturer, model and OS
     * release come straight from Build, so osapi, imei, resolution and serial are not set by this
     * method.
     */
    public void reportShareEvent(String sharetype, long deviceId, long userId, String partialShareUrl) {
        ShareReport.Detail contentDetail = new ShareReport.Detail();
        contentDetail.setShare_type(sharetype);
        contentDetail.setShare_url(partialShareUrl);
        ShareReport content = new ShareReport();
        content.setDetail(contentDetail);
        content.setDeviceid(deviceId);
        content.setUid(userId);
        content.setVersion("1");
        content.setTimestamp(System.currentTimeMillis());
        content.setClient_version_code(VersionUtil.getVersionCode(mContext));
        content.setMf(Build.MANUFACTURER);
        content.setModel(Build.MODEL);
        content.setOsversion(Build.VERSION.RELEASE);
        CollectionReport report = new CollectionReport();
        report.setCollection("share_activity");
        report.setContent(content);
        String text = JsonUtil.toJson(report);
        LogWriter.debug(text);
        mRestApiAccessor.reportEvent(text);
    }

    /**
     * Basic fields must be filled before JsonUtil.toJson runs, because the JSON text is taken from
     * the object as it stands at that moment.
     */
    private void reportEvent(String collectionName, BaseContent content) {
        fillBasicInformation(content);
        CollectionReport report = new CollectionReport();
        report.setCollection(collectionName);
        report.setContent(content);
        String text = JsonUtil.toJson(report);
        LogWriter.debug(text);
        mRestApiAccessor.reportEvent(text);
    }

    /**
     * Overwrites any version, timestamp and device fields already on the content; the timestamp is
     * wall-clock milliseconds at the moment of reporting.
     */
    private void fillBasicInformation(BaseContent content) {
        DeviceInfoUtils.DeviceInfo deviceInfo = DeviceInfoUtils.getDeviceInfo();
        content.setVersion("1.0");
        content.setTimestamp(System.currentTimeMillis());
        content.setClient_version_code(VersionUtil.getVersionCode(mContext));
        content.setMf(deviceInfo.getManufacturer());
        content.setModel(deviceInfo.getModel());
        content.setOsversion(deviceInfo.getOs());
        content.setOsapi(deviceInfo.getApi());
        content.setImei(deviceInfo.getImei());
        // Resolution is written as width*height, so a width of 1080 and a height of 1920 give
        // "1080*1920".
        content.setRl(deviceInfo.getScreenWidth() + "*" + deviceInfo.getScreenHeight());
        content.setSn(deviceInfo.getSn());
    }

}
