/*
 * Records user actions, screen changes and errors as JSON lines in two app-private files, then
 * uploads them in batches to two logging hosts through Retrofit. Each track method builds a
 * TrackingRecord, adds device and user fields in buidOtherParam, and passes it to handle. handle
 * appends the record to disk and decides whether to send now. sendToServer's callbacks either trim
 * the sent lines from the file or resend through handleSendFailure. The flags mIsSending and
 * mRetryCount and the two line counters are shared by these paths and choose the branch taken,
 * while file access is synchronized on the tracker.
 */
package movies.fimplus.vn.andtv.userbehaviour;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import movies.fimplus.vn.andtv.model.ResponseError;
import movies.fimplus.vn.andtv.model.user.UserInfo;
import movies.fimplus.vn.andtv.utils.Constants;
import movies.fimplus.vn.andtv.utils.DeviceInfo;
import movies.fimplus.vn.andtv.utils.SFUtils;
import movies.fimplus.vn.andtv.utils.Utilities;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class AppTracker {
    private static final String FILE_TRACK_EVENT = "track_event";
    private static final String FILE_TRACK_ERROR = "track_error";
    /**
     * Events are uploaded only once the event counter reaches this value: after the ninth stored
     * event nothing is sent, and the tenth triggers a batch.
     */
    private static final int RECORD_LIMIT = 10;
    /**
     * At or above this count the file is read on a background AsyncTask rather than on the calling
     * thread before sending.
     */
    private static final int LARGE_NUM_RECORD = 1000;
    /**
     * Gson writes a record as a single line, so one record per line lets readRecordsFromFile split
     * the file on newlines.
     */
    private static final String LINE_SEPARATOR = "\n";

    /**
     * Number of resends after a failed send; with 2, a batch gets up to three attempts in all (see
     * handleSendFailure).
     */
    private static final int RETRY_TIMES_DEFAULT = 2;

    /**
     * Scratch list that handle fills with the single new record; it is cleared for each new record
     * and after every successful send.
     */
    private List<TrackingRecord> mRecords;
    private Context mContext;

    private Gson mGson;
    /**
     * Posts behaviour events to the event host.
     */
    private TrackingService mTrackingService;
    /**
     * Posts error records to the error host.
     */
    private TrackingService mTrackingServiceError;
    /**
     * Shared holder whose list is set just before each request is built.
     */
    private TrackingBody mTrackingBody;

    private int mRetryTimes = RETRY_TIMES_DEFAULT;
    private int mRecordLimit = RECORD_LIMIT;
    private Deque<String> mScreenNameStack;
    /**
     * Copied into every new record until setScreen changes it; it is null before the first
     * setScreen call.
     */
    private String mCurrentScreen = null;

    /**
     * Zero when no retry is pending, and 1 or 2 while handleSendFailure is resending a failed
     * batch; a non-zero value makes handle skip both the disk write and the batch thresholds.
     */
    private int mRetryCount = 0;
    /**
     * When false, handle still stores records but sends none.
     */
    private boolean mIsEnable = true;
    /**
     * True from the start of a request until its callback runs; while it is true, new records are
     * only stored.
     */
    private boolean mIsSending = false;
    /**
     * Lines in each file, kept in step by the write, clear and read methods; handle compares these
     * counts with the thresholds.
     */
    private int mErrorRecords = 0;
    private int mEventRecords = 0;
    /**
     * Written into each record as uid; it comes from the stored profile or setUserId and is
     * cleared on logout.
     */
    private String mUserId = null;

    /**
     * The services are built first because the startup tasks at the end may send at once; a
     * failure while reading the stored profile only leaves mUserId null.
     */
    public AppTracker(Context context) {
        init(context);
        mRecords = new ArrayList<>();
        mGson = new Gson();
        try {
            UserInfo userInfo = new SFUtils(context).getUserInfo();
            if (userInfo != null) {
                if (userInfo.getUser_profile() != null)
                    mUserId = userInfo.getUser_profile().getId();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mScreenNameStack = new ArrayDeque<>();
        // Uploads anything the files still hold from earlier use, even a single record, without
        // waiting for the batch threshold.
        new ReadLargeDataAndSendTaskNow().execute(FILE_TRACK_ERROR);
        new ReadLargeDataAndSendTaskNow().execute(FILE_TRACK_EVENT);
    }

    private void init(Context context) {
        this.mContext = context;
        mTrackingBody = new TrackingBody();
        // Both services take the current language and options from settings; only the base host
        // differs.
        mTrackingService = createService(new SFUtils(context).getLanguage(), Utilities.getOption(context), Constants.host("https://logs-ua.tracker.example/"));
        mTrackingServiceError = createService(new SFUtils(context).getLanguage(), Utilities.getOption(context), Constants.host("https://logs-eh.tracker.example/"));
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    /**
     * Reads each file on a background task; errors are sent if there are any, and events only if
     * at least RECORD_LIMIT are stored.
     */
    public void forceSendAll() {
        new ReadLargeDataAndSendTask().execute(FILE_TRACK_ERROR);
        new ReadLargeDataAndSendTask().execute(FILE_TRACK_EVENT);
    }

    private long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Only IO failures count as network errors, and these are left out of exception tracking.
     */
    private boolean isNetworkError(Throwable throwable) {
        return throwable instanceof IOException;
    }

    /**
     * Sets the screen for later records and logs an 'open' state record without a value.
     */
    public void setScreen(String currentScreen) {
        this.mCurrentScreen = currentScreen;
        trackState("screen", "open", null);
    }

    public void setScreen(String currentScreen, String value) {
        this.mCurrentScreen = currentScreen;
        trackState("screen", "open", value);
    }

    /**
     * Logout clears mUserId first, so the logout record itself carries no uid. Both logout and
     * login start a flush before the new record is built. The flush runs on background tasks, so
     * it reads the files as they are when those tasks run.
     */
    public void trackState(String category, String state, String value) {
        if (state.equalsIgnoreCase("logout")) {
            mUserId = null;
            forceSendAll();
        } else if (state.equalsIgnoreCase("login")) {
            forceSendAll();
        }
        TrackingRecord recordAction = new TrackingRecord();
        recordAction.setType("state");
        recordAction.setScreen(mCurrentScreen);
        recordAction.setCategory(category);
        recordAction.setState(state);
        recordAction.setValue(value);
        recordAction.setTime(getCurrentTime());
        buidOtherParam(recordAction, mContext);
        handle(recordAction, FILE_TRACK_EVENT);
    }

    /**
     * Any exception is logged, and the record is still stored, possibly without these fields.
     */
    public void buidOtherParam(TrackingRecord recordAction, Context context) {
        try {
            // Nothing is added when the tracker holds no context.
            if (mContext != null) {
                String deviceId = DeviceInfo.getDeviceInfo(context, DeviceInfo.Device.DEVICE_UUID);
                String deviceName = "";
                try {
                    // Keeps the part after the first hyphen, so 'TV-Bedroom' becomes 'Bedroom'; if
                    // the setting is null, contains throws and the catch leaves an empty name.
                    deviceName = Settings.Global.getString(context.getContentResolver(), "device_name");
                    if (deviceName.contains("-"))
                        deviceName = deviceName.substring(deviceName.indexOf("-") + 1);
                }catch ( Exception ex){
                    deviceName = "";
                }
                String deviceModel = Build.MODEL;
                String deviceMacAdress = DeviceInfo.getDeviceInfo(context, DeviceInfo.Device.DEVICE_MAC_ADDRESS);
                String deviceOS = DeviceInfo.getDeviceInfo(context, DeviceInfo.Device.DEVICE_SYSTEM_VERSION);

                recordAction.setPlatform(Constants.mFlatform);
                recordAction.setUuid(deviceId);
                recordAction.setModelId(deviceName);
                recordAction.setSdkVersion(String.valueOf(Build.VERSION.SDK_INT));
                recordAction.setModelName(deviceModel);
                recordAction.setMacAddress(deviceMacAdress);
                // The OS version string goes into the deviceName field.
                recordAction.setDeviceName(deviceOS);
                recordAction.setUid(mUserId);
                // Build.SERIAL is read only below Android 9 (API 28); on newer versions the serial
                // stays unset.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
                    recordAction.setSerial(Build.SERIAL);
            }
        } catch (Exception ex) {
            Logger.e(ex, "AppTracker build other param fail!");
        }
    }

    public void trackEvent(String event, String category) {
        trackEvent(event, category, null);
    }

    /**
     * Builds an 'action' record for the event file.
     */
    public void trackEvent(String event, String category, String value) {
        TrackingRecord recordAction = new TrackingRecord();
        recordAction.setType("action");
        recordAction.setScreen(mCurrentScreen);
        recordAction.setCategory(category);
        recordAction.setEvent(event);
        recordAction.setValue(value);
        recordAction.setTime(getCurrentTime());
        buidOtherParam(recordAction, mContext);
        handle(recordAction, FILE_TRACK_EVENT);
    }

    /**
     * Works like the three-argument form but also sets productId.
     */
    public void trackEvent(String event, String category, String value, String productId) {
        TrackingRecord recordAction = new TrackingRecord();
        recordAction.setScreen(mCurrentScreen);
        recordAction.setEvent(event);
        recordAction.setCategory(category);
        recordAction.setType("action");
        recordAction.setValue(value);
        recordAction.setProductId(productId);
        recordAction.setTime(getCurrentTime());
        buidOtherParam(recordAction, mContext);
        handle(recordAction, FILE_TRACK_EVENT);
    }

    /**
     * Reports a caught exception as a 'logic' error, with the class name as errorId and the full
     * stack trace as the description; a null exception gives an empty errorId.
     */
    public void trackException(Exception exception) {
        trackException("logic",
                exception != null && exception.getClass() != null
                        ? exception.getClass().getName()
                        : "",
                Log.getStackTraceString(exception), null, null);
    }

    /**
     * Reports a failed API call under 'api' with the request URL, skipping IOExceptions; call must
     * not be null because its URL is read.
     */
    public void trackException(Throwable throwable, Call call) {
        if (!isNetworkError(throwable)) {
            trackException("api",
                    throwable != null && throwable.getClass() != null
                            ? throwable.getClass().getName()
                            : "",
                    Log.getStackTraceString(throwable),
                    call.request().url().toString(),
                    null);
        }
    }

    /**
     * Parses a clone of the HTTP error body as a ResponseError and reports it; any failure while
     * reading or parsing is only printed, and nothing is tracked.
     */
    public void trackResponseError(Response response, Call call) {
        try {
            ResponseError responseError = mGson.fromJson(Utilities.cloneResponseBody(response.errorBody()).string(), ResponseError.class);
            trackResponseError(responseError, call);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Same as trackResponseError, but the logs text goes into the record's value.
     */
    public void trackResponseError1(Response response, Call call, String logs) {
        try {
            ResponseError responseError = mGson.fromJson(Utilities.cloneResponseBody(response.errorBody()).string(), ResponseError.class);
            trackResponseError1(responseError, call, logs);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * String.valueOf turns the error value into text whatever its type.
     */
    public void trackResponseError1(ResponseError responseError, Call call, String logs) {
        trackResponseException1("api",
                String.valueOf(responseError.getError()),
                responseError.getMessage(),
                call.request().url().toString(), null, logs);
    }

    /**
     * Builds an 'error' record for the error file and stores the logs text as its value.
     */
    public void trackResponseException1(String category, String errorId, String errorDescription, String errorUrl, String errorData, String logs) {
        TrackingRecord recordAction = new TrackingRecord();
        recordAction.setType("error");
        recordAction.setScreen(mCurrentScreen);
        recordAction.setErrorId(errorId);
        recordAction.setErrorDescription(errorDescription);
        recordAction.setCategory(category);
        recordAction.setErrorUrl(errorUrl);
        recordAction.setValue(logs);
        recordAction.setErrorData(errorData);
        recordAction.setTime(getCurrentTime());
        buidOtherParam(recordAction, mContext);
        handle(recordAction, FILE_TRACK_ERROR);
    }

    public void trackResponseError(ResponseError responseError, Call call) {
        trackResponseException("api",
                String.valueOf(responseError.getError()),
                responseError.getMessage(),
                call.request().url().toString(), null);
    }

    /**
     * Builds an 'error' record for the error file; both single-argument exception helpers route
     * through here.
     */
    public void trackException(String category, String errorId, String errorDescription, String errorUrl, String errorData) {
        TrackingRecord recordAction = new TrackingRecord();
        recordAction.setType("error");
        recordAction.setScreen(mCurrentScreen);
        recordAction.setErrorId(errorId);
        recordAction.setErrorDescription(errorDescription);
        recordAction.setCategory(category);
        recordAction.setErrorUrl(errorUrl);
        recordAction.setErrorData(errorData);
        recordAction.setTime(getCurrentTime());
        buidOtherParam(recordAction, mContext);
        handle(recordAction, FILE_TRACK_ERROR);
    }

    /**
     * Builds an 'error' record from a parsed API error response for the error file.
     */
    public void trackResponseException(String category, String errorId, String errorDescription, String errorUrl, String errorData) {
        TrackingRecord recordAction = new TrackingRecord();
        recordAction.setType("error");
        recordAction.setScreen(mCurrentScreen);
        recordAction.setErrorId(errorId);
        recordAction.setErrorDescription(errorDescription);
        recordAction.setCategory(category);
        recordAction.setErrorUrl(errorUrl);
        recordAction.setErrorData(errorData);
        recordAction.setTime(getCurrentTime());
        buidOtherParam(recordAction, mContext);
        handle(recordAction, FILE_TRACK_ERROR);
    }

    /**
     * Entry point for each new record; it is placed in mRecords so that the list form can write
     * and send it.
     */
    private void handle(TrackingRecord item, String fileName) {
        mRecords.clear();
        mRecords.add(item);
        if (mRetryCount != 0) {
            // A retry is in flight, so the new record only goes to disk.
            writeRecordsToFile(mRecords, fileName);
            return;
        }
        handle(mRecords, fileName);
    }

    /**
     * Decides whether to send once the record is stored. handleSendFailure also re-enters it with
     * mRetryCount above zero, and then the write and thresholds are skipped and the same batch is
     * resent.
     */
    private void handle(List<TrackingRecord> records, String fileName) {
        if (records.isEmpty()) return;
        // Writing only on a fresh call keeps a retried batch from being appended a second time.
        if (mRetryCount == 0) {
            writeRecordsToFile(records, fileName);
        }
        // With tracking off, no network or a request in flight, the data waits in the file;
        // resetting mRetryCount here also ends any retry chain.
        if (!mIsEnable || !Utilities.isNetworkAvailable(mContext) || mIsSending) {
            mRetryCount = 0;
            return;
        }
        if (mRetryCount == 0) {
            if (fileName.equalsIgnoreCase(FILE_TRACK_EVENT)) {
                // Example: once the tenth event is written the counter reads 10, so the whole file
                // is reread and sent as one batch.
                if (mEventRecords < RECORD_LIMIT) {
                    return;
                }
                if (mEventRecords < LARGE_NUM_RECORD) {
                    // Here records is mRecords, so the single new record is replaced by the full
                    // file contents.
                    records.clear();
                    records.addAll(readRecordsFromFile(fileName));
                    sendToServer(new ArrayList<>(records), fileName);
                } else {
                    // From 1000 stored events onward, the file is read off the calling thread, and
                    // the task sends when it finishes.
                    new ReadLargeDataAndSendTask().execute(fileName);
                }
            } else {
                // A lone stored error is sent as it is, without rereading the file.
                if (mErrorRecords == 1) {
                    sendToServer(new ArrayList<>(records), fileName);
                } else {
                    // With 2 to 999 errors the file is reread into records and sent as one batch.
                    if (mErrorRecords < LARGE_NUM_RECORD) {
                        records.clear();
                        records.addAll(readRecordsFromFile(fileName));
                        sendToServer(new ArrayList<>(records), fileName);
                    } else {
                        new ReadLargeDataAndSendTask().execute(fileName);
                    }
                }
            }
        } else {
            // Retry path: resend the batch that failed.
            sendToServer(records, fileName);
        }
    }

    /**
     * Posts a batch to the host that matches the file and handles the reply asynchronously. Each
     * caller here passes a list separate from mRecords, so clearing mRecords on success leaves the
     * batch size intact.
     */
    private void sendToServer(final List<TrackingRecord> records, final String fileName) {
        if (fileName.equalsIgnoreCase(FILE_TRACK_EVENT)) {
            try {
                // Set before enqueueing so that records arriving meanwhile are only stored.
                mIsSending = true;
                mTrackingBody.setData(records);
                Call<ResponseError> call = mTrackingService.sendRecords(mTrackingBody.getData());
                call.enqueue(new Callback<ResponseError>() {
                    @Override
                    public void onResponse(Call<ResponseError> call, Response<ResponseError> response) {
                        // A non-2xx reply takes the same retry path as a transport failure.
                        if (response.isSuccessful()) {
                            mRetryCount = 0;
                            mRecords.clear();
                            // On success only the sent lines are removed, so lines appended while
                            // the request was in flight stay in the file.
                            removeSentRecordsFromFile(records.size(), fileName);
                            mIsSending = false;
                        } else {
                            handleSendFailure(records, fileName);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseError> call, Throwable throwable) {
                        handleSendFailure(records, fileName);
                    }
                });
            } catch (Exception ex) {
                Log.e("AppTracker", "Send report track event to server fail!", ex);
            }
        } else {
            // Same flow as the event branch, against the error host.
            try {
                mIsSending = true;
                mTrackingBody.setData(records);
                Call<ResponseError> call = mTrackingServiceError.sendRecordsError(mTrackingBody.getData());
                call.enqueue(new Callback<ResponseError>() {
                    @Override
                    public void onResponse(Call<ResponseError> call, Response<ResponseError> response) {
                        if (response.isSuccessful()) {
                            mRetryCount = 0;
                            mRecords.clear();
                            // Removes exactly the batch size from the front of the file, as for
                            // events.
                            removeSentRecordsFromFile(records.size(), fileName);
                            mIsSending = false;
                        } else {
                            handleSendFailure(records, fileName);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseError> call, Throwable throwable) {
                        handleSendFailure(records, fileName);
                    }
                });
            } catch (Exception ex) {
                Log.e("AppTracker", "Send report track error to server fail!", ex);
            }
        }
    }

    /**
     * First failure moves mRetryCount from 0 to 1 and resends, the second from 1 to 2 and resends,
     * and the third finds 2 and resets to 0. A dropped batch stays in the file for later sends.
     */
    private void handleSendFailure(List<TrackingRecord> records, String fileName) {
        mIsSending = false;
        if (mRetryCount >= mRetryTimes) {
            mRetryCount = 0;
        } else {
            mRetryCount++;
            handle(records, fileName);
        }
    }

    /**
     * Builds a Retrofit client for one host, with scalar converters tried before Gson and an
     * OkHttp client using timeouts from Constants.
     */
    private TrackingService createService(String mAcepLanguage, Map<String, String> option, String url) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();
        okHttpClient.readTimeout(Constants.READ_TIME_OUT, TimeUnit.SECONDS);
        okHttpClient.connectTimeout(Constants.CONNECT_TIME_OUT, TimeUnit.SECONDS);

        // Each request gets the Accept-Language header captured when the service was built; the
        // URL is rebuilt unchanged.
        okHttpClient.addInterceptor(chain -> {
            Request original = chain.request();

            HttpUrl originalHttpUrl = original.url();

            HttpUrl url1 = originalHttpUrl.newBuilder()
                    .build();

            Request.Builder requestBuilder;
            requestBuilder = original.newBuilder();
            requestBuilder.header("Accept-Language", mAcepLanguage);
            requestBuilder.url(url1);

            // Request customization: add request headers
            Request request = requestBuilder.build();
            return chain.proceed(request);
        });

        OkHttpClient client = okHttpClient.build();

        // The first Retrofit instance uses the default client; rebuilding it with the configured
        // client applies the timeouts and the header.
        retrofit = retrofit.newBuilder()
                .client(client)
                .build();
        return retrofit.create(TrackingService.class);
    }

    /**
     * Both endpoints post a JSON array of records and read the reply as a ResponseError; the
     * leading slash resolves each path from the host root.
     */
    private interface TrackingService {
        @POST("/v1/ua/smarttv")
        Call<ResponseError> sendRecords(@Body List<TrackingRecord> trackingBody);

        @POST("/v1/logs/smarttv/eh")
        Call<ResponseError> sendRecordsError(@Body List<TrackingRecord> trackingBody);
    }

    /**
     * Appends each record as one JSON line and adds the list size to that file's counter; on an
     * exception, any lines already written remain but the counter is not raised.
     */
    private synchronized void writeRecordsToFile(List<TrackingRecord> records, String fileName) {
        try {
            FileOutputStream outputStream = mContext.openFileOutput(fileName, Context.MODE_APPEND);
            for (TrackingRecord item : records) {
                outputStream.write((mGson.toJson(item) + LINE_SEPARATOR).getBytes());
            }
            if (fileName.equalsIgnoreCase(FILE_TRACK_EVENT)) {
                mEventRecords += records.size();
            } else {
                mErrorRecords += records.size();
            }
            outputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * MODE_PRIVATE without append truncates the file, and the counter goes back to zero.
     */
    private synchronized void clearAllRecordsFromFile(String fileName) {
        try {
            FileOutputStream outputStream = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
            outputStream.write(("").getBytes());
            outputStream.close();
            if (fileName.equalsIgnoreCase(FILE_TRACK_EVENT)) {
                mEventRecords = 0;
            } else {
                mErrorRecords = 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Example: the file holds 12 records and 10 were sent, so all 12 are read, the file is emptied
     * and the last 2 are written back, leaving the counter at 2; if sentCount covers everything,
     * the file stays empty.
     */
    private synchronized void removeSentRecordsFromFile(int sentCount, String fileName) {
        List<TrackingRecord> remaining = readRecordsFromFile(fileName);
        clearAllRecordsFromFile(fileName);
        if (sentCount < remaining.size()) {
            writeRecordsToFile(remaining.subList(sentCount, remaining.size()), fileName);
        }
    }

    /**
     * A line that fails to parse is skipped, so the result can be shorter than the file. On
     * success the counter is set to the parsed count; if the file cannot be opened, an empty list
     * is returned and the counter is left as it was.
     */
    private synchronized List<TrackingRecord> readRecordsFromFile(String fileName) {
        List<TrackingRecord> records = new ArrayList<>();
        FileInputStream inputStream;
        BufferedReader reader;
        try {
            inputStream = mContext.openFileInput(fileName);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line = reader.readLine();
            while (line != null) {
                try {
                    records.add(mGson.<TrackingRecord>fromJson(line, TrackingRecord.class));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                line = reader.readLine();
            }
            inputStream.close();
            if (fileName.equalsIgnoreCase(FILE_TRACK_EVENT)) {
                mEventRecords = records.size();
            } else {
                mErrorRecords = records.size();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return records;
    }

    /**
     * Reads a file in the background, then on the main thread sends errors if there are any and
     * events only from RECORD_LIMIT upward.
     */
    private class ReadLargeDataAndSendTask extends AsyncTask<String, Void, List<TrackingRecord>> {
        private String mType;

        @Override
        protected List<TrackingRecord> doInBackground(String... params) {
            mType = params[0];
            List<TrackingRecord> records = readRecordsFromFile(mType);
            return records;
        }

        @Override
        protected void onPostExecute(List<TrackingRecord> result) {
            super.onPostExecute(result);
            if ((mType.equalsIgnoreCase(FILE_TRACK_ERROR) && !result.isEmpty())
                    || (mType.equalsIgnoreCase(FILE_TRACK_EVENT) && result.size() >= RECORD_LIMIT)) {
                sendToServer(result, mType);
            }
        }
    }

    /**
     * Like ReadLargeDataAndSendTask, but sends any non-empty file; the constructor runs it at
     * startup.
     */
    private class ReadLargeDataAndSendTaskNow extends AsyncTask<String, Void, List<TrackingRecord>> {
        private String mType;

        @Override
        protected List<TrackingRecord> doInBackground(String... params) {
            mType = params[0];
            List<TrackingRecord> records = readRecordsFromFile(mType);
            return records;
        }

        @Override
        protected void onPostExecute(List<TrackingRecord> result) {
            super.onPostExecute(result);
            if ((mType.equalsIgnoreCase(FILE_TRACK_ERROR) && !result.isEmpty())
                    || (mType.equalsIgnoreCase(FILE_TRACK_EVENT) && !result.isEmpty())) {
                sendToServer(result, mType);
            }
        }
    }

}
