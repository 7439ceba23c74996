/*
 * Starts an Alipay payment from a JSON prepay string and reports the outcome to native code.
 * purchase parses the JSON and builds a handler that maps the SDK's resultStatus to this class's
 * error codes. It then runs the blocking payV2 call on an AsyncTask, whose onPostExecute passes
 * the result map to that handler, which calls handlePurchaseResult. initialize and destroy do
 * nothing.
 */
package com.minelor.store.billing.alipay;

import android.os.AsyncTask;

import com.alipay.sdk.app.PayTask;
import com.minelor.store.PFPay;
import com.minelor.engine.utils.system.DebugUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayIabService {

    private static final String TAG = "AlipayIabService";

    //错误码定义
    private static int ERROR_NO_ERROR = 0;
    private static int ERROR_USER_CANCEL = 10;
    private static int ERROR_UNKNOWN = -1;

    /**
     * Implemented natively; it receives 0 for success, 10 for user cancel or -1 otherwise, plus
     * the caller's developerInfo and the order subject as extraInfo.
     */
    private static native void handlePurchaseResult(int result, String developerInfo, String extraInfo);

    public static void initialize() {
    }

    public static void destroy() {
    }

    /**
     * Returns true once the task is started, not when payment succeeds; false only when prepayInfo
     * is not JSON or lacks "subject" or "signed_data".
     */
    public static boolean purchase(String developerInfo, String prepayInfo) {
        try {
            JSONObject jo = new JSONObject(prepayInfo);

            IPayResultHandler rh = new  IPayResultHandler() {
                public void OnPayResult(String developerInfo, String extraInfo, Map<String, String> result) {
                    String rs = result.get("resultStatus");
                    // Any status outside the listed codes stays ERROR_UNKNOWN, so "4000" yields
                    // -1.
                    int errcode = ERROR_UNKNOWN;
                    if (rs.equals("6001")) {
                        errcode = ERROR_USER_CANCEL;
                    } else if (rs.equals("9000") || rs.equals("8000") || rs.equals("6004")) {
                        //6004支付结果未知,默认成功
                        errcode = ERROR_NO_ERROR;
                    } else {
                        //其它当做失败处理
                        errcode = ERROR_UNKNOWN;
                    }
                    handlePurchaseResult(errcode, developerInfo, extraInfo);
                }
            };
            // signed_data becomes the order string given to payV2, while subject only travels back
            // as extraInfo.
            new AsyncPayTask(rh, developerInfo, jo.getString("subject")).execute(jo.getString("signed_data"));
            return true;
        } catch (JSONException e) {
            DebugUtil.LogDebug(TAG, "prepayInfo of Alipay is invalid!");
            return false;
        }
    }

    private static class AsyncPayTask extends AsyncTask<String, Integer, Map<String, String>> {
        private IPayResultHandler mHandler;
        private String mRequestId;
        private String mSubject;

        private AsyncPayTask(IPayResultHandler h, String requestId, String subject) {
            mHandler = h;
            mRequestId = requestId;
            mSubject = subject;
        }

        @Override
        protected Map<String, String> doInBackground(String... strings) {
            PayTask alipay = new PayTask(PFPay.getMainActivity());
            return alipay.payV2(strings[0], true);

        }

        @Override
        protected void onPostExecute(Map<String, String> payResult) {
           // Runs on the main thread once payV2 returns; mRequestId is purchase's developerInfo.
           mHandler.OnPayResult(mRequestId, mSubject, payResult);
        }
    }

    private interface IPayResultHandler {
        void OnPayResult(String requestId, String subject, Map<String, String> payResult);
    }
}
