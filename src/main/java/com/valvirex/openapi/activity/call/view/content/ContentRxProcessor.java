/*
 * Polls a content server over HTTP for zipped frames and turns them into bitmap slices for a
 * listener. State updates from setCRXState and every network result are posted as messages to a
 * ThreadedHandler, whose callback runs the state machine: CRX_UPDATE changes state, START_FETCH
 * issues a GET, FETCH_COMPLETE unzips and validates a frame, and FETCH_FAIL schedules a retry.
 * While the state is CONTENT_STATE_RECEIVING, each handled result schedules the next fetch so that
 * fetches start about 500 ms apart, and each request passes the sequence number of the last
 * accepted frame as origin_seq. Switching to idle ends the loop.
 */
package com.valvirex.openapi.activity.call.view.content;

import android.graphics.Bitmap;
import android.log.LogWriter;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.utils.ThreadedHandler;

import api.types.ContentState;
import api.types.ContentStateInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import fenneto.utils.JsonUtil;

import net.jalvovia.HttpConnector;
import net.jalvovia.request.Get;
import net.jalvovia.response.HttpResponse;

public class ContentRxProcessor {
    private static final String CONTENT_RX_PROCESSOR_BACKGROUND_THREAD = "ContentRxProcessor";
    private static final Logger LOGGER = Logger.getLogger(CONTENT_RX_PROCESSOR_BACKGROUND_THREAD);

    private static final String METADATA_FILE_NAME = "metadata.txt";
    private static final String JPG_FILE_POSTFIX = ".jpg";

    private static final long DOWNLOAD_DEFAULT_DELAY = 500;
    private static final long DOWNLOAD_INITED_DELAY = 500;

    private static final long DEFAULT_ORIGIN_SEQ = -1;
    /**
     * Sequence number sent as origin_seq; -1 before any accepted frame and again after any failed
     * download or rejected frame.
     */
    private volatile long mOriginSeq = DEFAULT_ORIGIN_SEQ;

    private ThreadedHandler mHandler;
    private ContentRxProcessorCallback mCallback = new ContentRxProcessorCallback();

    private static final int CRX_UPDATE = 1;
    private static final int START_FETCH = 2;
    private static final int FETCH_COMPLETE = 3;
    private static final int FETCH_FAIL = 4;


    private static final String GET_CONTENT_PATH = "/content_server/v1/getcontent";

    private volatile ContentState mState = ContentState.CONTENT_STATE_IDLE;

    private String mKey = "";
    private String mResourceId = "";
    private String mUrl = "";

    /**
     * Request prefix built by startCRX, ending with "origin_seq="; downloadContent appends
     * mOriginSeq to it for each request.
     */
    private StringBuilder mCompletedUrl = new StringBuilder();
    private SliceBitmapMgr mSliceBitmapMgr = new SliceBitmapMgr();

    /**
     * Start time of the latest fetch, used by triggerNextDownload to pace requests.
     */
    private long downloadBeginTime = SystemClock.elapsedRealtime();

    public static interface CRXListener {
        public void onContentBitmapReady(ContentFrame frame, Bitmap[][] slices);

        public void onContentTypeUnknown();
    }

    private ContentRxProcessor.CRXListener mContentListener;
    /**
     * A single 1024-byte buffer reused for every zip entry that unzip reads.
     */
    private byte[] mZipReadBuffer;
    /**
     * Cleared by parseContentFrameMetadata when the metadata type is not "frames" and set back to
     * true each time fetching starts; handleContentData reads it after unzip.
     */
    private boolean mValidContentType;

    public ContentRxProcessor(CRXListener listener) {
        this.mHandler = ThreadedHandler.create(CONTENT_RX_PROCESSOR_BACKGROUND_THREAD, 10, mCallback);
        this.mContentListener = listener;
        this.mZipReadBuffer = new byte[1024];
        this.mValidContentType = true;
    }

    public void destroy() {
        // After this, mHandler is null, and the send and remove helpers silently drop every later
        // message.
        mHandler.stop();
        mHandler = null;
    }

    public void setCRXState(ContentStateInfo stateInfo) {
        // Only enqueues the update; the state changes when the handler processes CRX_UPDATE.
        Message msg = Message.obtain();
        msg.what = CRX_UPDATE;
        msg.obj = stateInfo;
        sendMessage2Handler(msg, 0);
    }

    private void handleCRXState(ContentStateInfo stateInfo) {
        LOGGER.info("handleCRXState " + stateInfo);
        if (stateInfo == null) {
            LOGGER.warning("ContentRecvInfo is null");
            return;
        }

        // A repeated state is ignored, so a duplicate non-idle update neither restarts the fetch
        // loop nor resets mOriginSeq.
        if (mState == stateInfo.getState()) {
            LOGGER.info("ContentRecvInfo state is not changed!");
            return;
        }

        mState = stateInfo.getState();

        // Any non-idle state starts a fetch, but only CONTENT_STATE_RECEIVING keeps the loop
        // going, because retries and follow-up fetches check for that state.
        if (ContentState.CONTENT_STATE_IDLE == stateInfo.getState()) {
            stopCRX();
        } else {
            startCRX(stateInfo);
            mValidContentType = true;
        }
    }

    private void stopCRX() {
        // A request already in flight is not cancelled; its result is dropped later because the
        // state is no longer CONTENT_STATE_RECEIVING.
        LOGGER.info("stopCRX");
        mCompletedUrl.setLength(0);
        removeMessageInHandler(START_FETCH);
    }

    private void startCRX(ContentStateInfo stateInfo) {
        LogWriter.info("startCRX " + stateInfo);
        mKey = stateInfo.getKey();
        mResourceId = stateInfo.getResourceId();
        mUrl = stateInfo.getUrl();

        // For base url U and resource R, the prefix becomes U + GET_CONTENT_PATH +
        // "?res_id=R&origin_seq=", so the first request ends in -1.
        mCompletedUrl.setLength(0);
        mCompletedUrl.append(mUrl);
        mCompletedUrl.append(GET_CONTENT_PATH);
        mCompletedUrl.append("?" + "res_id" + "=");
        mCompletedUrl.append(mResourceId);
        mCompletedUrl.append("&" + "origin_seq" + "=");

        mOriginSeq = DEFAULT_ORIGIN_SEQ;
        // Removing any pending START_FETCH before posting a new one keeps a restart from running
        // two polling loops at once.
        removeMessageInHandler(START_FETCH);
        Message msg = Message.obtain();
        msg.what = START_FETCH;
        sendMessage2Handler(msg, DOWNLOAD_INITED_DELAY);
    }

    private void downloadContent() {
        try {
            // Recording the start time here lets triggerNextDownload measure how long the fetch
            // took. A malformed URI throws into the catch below and takes the same failure path as
            // an HTTP error.
            downloadBeginTime = SystemClock.elapsedRealtime();

            URI uri = new URI(mCompletedUrl.toString() + mOriginSeq);

            Get request = new Get(uri);

            HttpConnector.postExecute(request, new HttpConnector.Callback() {
                @Override
                public void onDone(HttpResponse resp) {

                    if (resp.isSuccess()) {
                        ByteBuffer buf = resp.getData();
                        onDownloadCompleted(buf);
                    } else {
                        onDownloadFailure();
                    }
                }

                @Override
                public void onException(Exception e) {
                    e.printStackTrace();
                    onDownloadFailure();
                }
            }, this.mKey);
        } catch (Exception ex) {
            ex.printStackTrace();
            onDownloadFailure();
        }
    }

    private void sendMessage2Handler(Message msg, long delayMillisecond) {
        try {
            if (mHandler != null) {
                if (delayMillisecond == 0) {
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendMessageDelayed(msg, delayMillisecond);
                }
            }
        } catch (Exception ex) {
            LOGGER.warning("sendMessage2Handler fail " + ex.toString());
        }
    }

    private void removeMessageInHandler(int msgWhat) {
        try {
            if (mHandler != null) {
                mHandler.removeMessages(msgWhat);
            }
        } catch (Exception ex) {
            LOGGER.warning("sendMessage2Handler fail " + ex.toString());
        }
    }

    private void onDownloadCompleted(ByteBuffer bb) {
        // Passes the buffer's backing array and enqueues FETCH_COMPLETE, so the frame is processed
        // by the handler rather than inside the HTTP callback.
        Message msg = Message.obtain();
        msg.what = FETCH_COMPLETE;
        msg.obj = bb.array();
        sendMessage2Handler(msg, 0);
    }

    private void onDownloadFailure() {
        Message msg = Message.obtain();
        msg.what = FETCH_FAIL;
        sendMessage2Handler(msg, 0);
    }

    /**
     * On failure the next request starts over from origin_seq -1 after a fixed 500 ms delay, but
     * only while still receiving.
     */
    private void handleDownloadFailure() {
        this.mOriginSeq = DEFAULT_ORIGIN_SEQ;
        if (mState == ContentState.CONTENT_STATE_RECEIVING) {
            Message msg = Message.obtain();
            msg.what = START_FETCH;
            sendMessage2Handler(msg, DOWNLOAD_DEFAULT_DELAY);
        } else {
            LOGGER.info("handleDownloadFailure on idle state, ignore");
        }
    }

    private void handleContentData(byte[] data) {
        if (mState != ContentState.CONTENT_STATE_RECEIVING) {
            LOGGER.info("handleContentData frame data is not valid");
            return;
        }

        // unzip must run before the type check, because parsing the metadata is what clears
        // mValidContentType.
        ContentFrame contentFrame = unzip(data);
        if (!this.mValidContentType) {
            LOGGER.info("unsupport content Type");
            // The processor stops here without calling stopCRX; no further fetch is scheduled
            // because triggerNextDownload checks the state, and a later idle update counts as
            // unchanged.
            mState = ContentState.CONTENT_STATE_IDLE;
            if (mContentListener != null)
                mContentListener.onContentTypeUnknown();
            return;
        }

        // A null frame means the zip could not be read; checkValid fails when the metadata is
        // missing or a listed slice file is absent.
        if (contentFrame == null || !contentFrame.checkValid()) {
            LOGGER.info("handleContentData frame info is not valid");
            this.mOriginSeq = DEFAULT_ORIGIN_SEQ;
            triggerNextDownload();
            return;
        }

        if (processContentData(contentFrame)) {
            if (mContentListener != null)
                mContentListener.onContentBitmapReady(contentFrame, mSliceBitmapMgr.getMatrix());
            // The accepted frame's sequence number becomes origin_seq for the next request.
            mOriginSeq = contentFrame.getMetadata().getSeq();
            triggerNextDownload();
        } else {
            LOGGER.info("handleContentData fail to process content slices");
            this.mOriginSeq = DEFAULT_ORIGIN_SEQ;
            triggerNextDownload();
        }
    }

    /**
     * Collects every ".jpg" entry by name, parses "metadata.txt" into the frame's metadata and
     * skips all other entries. Missing or unparsable metadata leaves the metadata null, which
     * checkValid rejects; any exception makes the whole result null.
     */
    private ContentFrame unzip(byte[] data) {
        ContentFrame frameData = null;
        ZipInputStream zin = null;
        try {
            frameData = new ContentFrame();
            frameData.setData(new HashMap<String, byte[]>());

            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            zin = new ZipInputStream(bis);
            ZipEntry ze = null;

            while ((ze = zin.getNextEntry()) != null) {
                String fileName = ze.getName();

                if (fileName.equals(METADATA_FILE_NAME)) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();

                    int len = 0;
                    while ((len = zin.read(mZipReadBuffer, 0, mZipReadBuffer.length)) > 0) {
                        baos.write(mZipReadBuffer, 0, len);
                    }
                    ContentFrameMetadata frameMetadata = parseContentFrameMetadata(baos.toByteArray());
                    InternalContentFrameMetadata internalMetadata = null;

                    if (frameMetadata != null) {
                        internalMetadata = new InternalContentFrameMetadata(frameMetadata);
                    }
                    frameData.setMetadata(internalMetadata);
                } else if (fileName.endsWith(JPG_FILE_POSTFIX)) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();

                    int len = 0;
                    while ((len = zin.read(mZipReadBuffer, 0, mZipReadBuffer.length)) > 0) {
                        baos.write(mZipReadBuffer, 0, len);
                    }
                    frameData.getData().put(fileName, baos.toByteArray());

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            frameData = null;
        } finally {
            if (zin != null) {
                try {
                    zin.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return frameData;
    }

    /**
     * Returns null when the JSON cannot be parsed, the type is not "frames", or the content is
     * absent; only the wrong type also marks the content type invalid.
     */
    private ContentFrameMetadata parseContentFrameMetadata(byte[] data) {
        ContentFrameMetadata frameMetadata = null;
        try {
            Metadata metadata = null;
            metadata = JsonUtil.toObject(ByteBuffer.wrap(data), Metadata.class);

            if (metadata == null) {
                return null;
            }

            if (metadata.getType().equals("frames")) {
                if (metadata.getContent() != null) {
                    frameMetadata = JsonUtil.toObject(metadata.getContent(), ContentFrameMetadata.class);
                }

                LOGGER.info("metadata " + frameMetadata);
            } else {
                LOGGER.info("invalid content type " + metadata.getType());
                this.mValidContentType = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return frameMetadata;
    }

    /**
     * True only when the slice manager both accepts the frame and then reports itself valid.
     */
    private boolean processContentData(ContentFrame contentFrame) {
        if (mSliceBitmapMgr.update(contentFrame)) {
            if (mSliceBitmapMgr.checkValid()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Spaces fetch starts DOWNLOAD_DEFAULT_DELAY apart: a fetch begun at 1000 ms and handled at
     * 1200 ms waits 300 ms more; one handled at 1700 ms waits only 1 ms.
     */
    private void triggerNextDownload() {
        if (mState == ContentState.CONTENT_STATE_RECEIVING) {
            // A 1 ms minimum delay also covers a clock reading that is not ahead of
            // downloadBeginTime.
            long delayTime = 1;

            long now = SystemClock.elapsedRealtime();
            if (now > downloadBeginTime) {
                // check the download begin time to see whether reaching the
                // 500ms interval;
                long intervalTime = now - downloadBeginTime;
                if (intervalTime < DOWNLOAD_DEFAULT_DELAY) {
                    delayTime = DOWNLOAD_DEFAULT_DELAY - intervalTime;
                }
            }

            this.downloadBeginTime = now;
            Message msg = Message.obtain();
            msg.what = START_FETCH;
            sendMessage2Handler(msg, delayTime);
        }
    }

    private class ContentRxProcessorCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case CRX_UPDATE: {
                        ContentStateInfo stateInfo = (ContentStateInfo) (msg.obj);
                        handleCRXState(stateInfo);
                        return true;
                    }
                    case START_FETCH: {
                        downloadContent();
                        return true;
                    }
                    case FETCH_COMPLETE: {
                        byte[] data = (byte[]) (msg.obj);
                        handleContentData(data);
                        return true;
                    }
                    case FETCH_FAIL: {
                        handleDownloadFailure();
                        return true;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return false;
        }
    }
}
