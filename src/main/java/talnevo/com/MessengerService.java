/*
 * Bridges this app and a client app that binds to this service, using a Messenger. The constructor
 * starts a HandlerThread, wraps a ServerHandler on its looper, and onBind hands out that
 * Messenger. The client must first send what 0, which stores its replyTo Messenger. Only after
 * that can the static request methods forward anything: each builds a JSON string into a Bundle
 * and pushes it to the stored Messenger as what 1. Answers come back as what 2 and are kept in the
 * static respuesta and respFail strings, which callers read through txtReturner and
 * txtReturnerFail.
 */
package talnevo.com;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import talnevo.com.android_utils.UtilsGlop;

import org.json.JSONException;
import org.json.JSONObject;

public class MessengerService extends Service {
    /**
     * Static so the static request methods can reach the handler without an instance. Each
     * construction of the service replaces both this field and mMessenger.
     */
    private static ServerHandler serverHandler;
    private static Messenger mMessenger;

    public static Context activity;
    public static boolean isPropina;
    /**
     * Holds the last result from the client: the raw appResponse text on success, or "error" on
     * failure. It starts empty, so a read before any reply gets "" rather than null.
     */
    public static String respuesta = "";
    /**
     * Holds the text of the last failed appResponse, or the message of an exception caught in
     * sendPayment. sendPayment clears it when it attaches registration parameters.
     */
    public static String respFail = "";
    private HandlerThread thread;

    public static String txtReturner(){
        return respuesta;
    }
    public static String txtReturnerFail(){
        return respFail;
    }

    /**
     * The thread starts here rather than in onCreate, so mMessenger exists before onBind can run.
     * getLooper blocks until the thread has created its looper.
     */
    public MessengerService() {
        thread = new HandlerThread("MyHandlerThread");
        thread.start();

        final Looper threadLooper = thread.getLooper();
        serverHandler = new ServerHandler(threadLooper);
        mMessenger = new Messenger(serverHandler);
    }

    /**
     * One-shot callback. The handshake case calls it at most once and then sets it to null, so it
     * must be set again before each handshake that should be reported.
     */
    public static HandShakeListener handShakeListener;
    public static void setHandshake(HandShakeListener handShakeListener) {
        MessengerService.handShakeListener = handShakeListener;
    }

    /**
     * These static entry points call the handler's methods directly on the caller's thread, not
     * through the looper. Each one needs a prior handshake, because the forward in case 1 sends to
     * getReplyTo(), which is null until then and throws NullPointerException.
     */
    public static void getLastTrx(final PaymentDataRequest paymentDataRequest) throws RemoteException, JSONException {
        serverHandler.getLastTrxApp(paymentDataRequest);
    }

    public static void sendPayment(final PaymentDataRequest paymentDataRequest) throws RemoteException, JSONException {
        serverHandler.sendPayment(paymentDataRequest);
    }

    public static void gotoList(final PaymentDataRequest paymentDataRequest) throws RemoteException, JSONException {
        serverHandler.gotoList(paymentDataRequest);
    }

    public static void gotoManuelSettlement(final PaymentDataRequest paymentDataRequest) throws RemoteException, JSONException {
        serverHandler.gotoManuelSettlement(paymentDataRequest);
    }
    public static void onlyRegister(final PaymentDataRequest paymentDataRequest) throws RemoteException, JSONException {
        serverHandler.onlyRegister(paymentDataRequest);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // The manifest's android:permission already keeps callers without it from binding.
        checkCallingPermission("com.permission.messengerservice");
        // The client gets the binder of the Messenger built in the constructor, so its messages
        // are queued on serverHandler's thread.
        return mMessenger.getBinder();
    }

    @Override
    public void onDestroy() {
        // Quitting the looper ends the HandlerThread, and messages still queued on it are dropped.
        thread.quit();
        super.onDestroy();
    }

    interface HandShakeListener {
        void onHandShaked();
    }

    /**
     * Runs incoming client messages on the HandlerThread and is also called directly by the
     * request methods. replyTo is the only Messenger it uses to reach the client.
     */
    public class ServerHandler extends Handler {
        private Messenger replyTo;

        public ServerHandler(Looper looper) {
            super(looper);
        }

        public Messenger getReplyTo() {
            return replyTo;
        }

        public void setReplyTo(Messenger replyTo) {
            this.replyTo = replyTo;
        }

        /**
         * Dispatches on msg.what: 0 is the handshake, 1 forwards to the client, 2 is a response
         * from the client. Any other code is ignored.
         */
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The client's Messenger must be stored before replying, because the handshake
                    // reply goes out through case 1, which sends to replyTo.
                    setReplyTo(msg.replyTo);
                    // Send back a handshake
                    sendHandShake();
                    // Listener which handles by recently receiving a handshake
                    if (handShakeListener != null)
                        handShakeListener.onHandShaked();
                    handShakeListener = null;

                    break;
                case 1:
                    // Forward the data to the bound client
                    Message reply = Message.obtain();
                    // The incoming Bundle is passed on unchanged, so the bundle key chosen by the
                    // caller (appHandshake, paymentData, gotoList, and so on) tells the client
                    // which request this is.
                    reply.setData(msg.getData());
                    reply.what = 1;
                    // Gives the client this service's Messenger so it can answer with what 2.
                    reply.replyTo = mMessenger;
                    try {
                        getReplyTo().send(reply);
                    } catch (RemoteException e) {
                        // A failed send surfaces as an unchecked exception on whichever thread
                        // called handleMessage.
                        throw new RuntimeException("No messenger binded...", e);
                    }
                    break;
                case 2:

                    // Whichever client answers last becomes the target of later forwards.
                    setReplyTo(msg.replyTo);

                    // The class loader is set before reading so the Bundle can be unparcelled with
                    // this app's classes.
                    msg.getData().setClassLoader(getClass().getClassLoader());
                    // The test is case-sensitive, so "Registration Successful" needs its own
                    // check: it does not contain lowercase "success". A Bundle without appResponse
                    // yields the text "null", which fails both checks, so respFail becomes "null"
                    // and respuesta becomes "error".
                    if (msg.getData().getString("appResponse", "null").contains("success") || msg.getData().getString("appResponse", "null").contains("Registration Successful")){
                        String appID = msg.getData().getString("appResponse", "null");
                        respuesta = msg.getData().getString("appResponse", "null");
                    }else {
                        respFail = msg.getData().getString("appResponse", "null");
                        respuesta = "error";
                    }
                    Log.e("__response55", msg.getData().getString("appResponse", "null"));
                    break;
            }
        }

        // Copy of the request for the log, without the activation code
        private String textForLog(JSONObject jsonObject) {
            try {
                // Round-tripping through a string means removing the code touches only the copy,
                // never the object that is sent. A null argument becomes "null", which fails to
                // parse, so the method returns "".
                JSONObject copy = new JSONObject(String.valueOf(jsonObject));
                JSONObject registerParameters = copy.optJSONObject("registerParameters");
                if (registerParameters != null)
                    registerParameters.remove("activationCode");
                return copy.toString();
            } catch (JSONException e) {
                return "";
            }
        }

        private void sendHandShake() {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            // The handshake reply is a Bundle with appHandshake set to true, sent through the same
            // forward as every request.
            bundle.putBoolean("appHandshake", true);
            msg.setData(bundle);
            msg.what = 1;
            handleMessage(msg);
        }

        public void getLastTrxApp(PaymentDataRequest paymentDataRequest) throws JSONException {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            JSONObject registerParameters = new JSONObject();
            // When a getter returns null, JSONObject.put removes the key, so a missing terminal or
            // merchant id is left out rather than sent as null.
            registerParameters.put("terminalId", paymentDataRequest.getTerminalId());
            registerParameters.put("merchantId", paymentDataRequest.getMerchantId());
            registerParameters.put("activationCode", paymentDataRequest.getActivationCode());

            JSONObject jsonObject = new JSONObject();
            // appLastTxn is always "1". registerParameters is added only when
            // StateClass.isRegisterLastTxt() is true.
            jsonObject.put("appLastTxn", "1");
            if(StateClass.isRegisterLastTxt())
                jsonObject.put("registerParameters", registerParameters);
            bundle.putString("appLastTxn", String.valueOf(jsonObject));
            Log.e("lastTxn", textForLog(jsonObject));
            msg.setData(bundle);
            msg.what = 1;
            handleMessage(msg);
        }

        public void gotoList(PaymentDataRequest paymentDataRequest) throws JSONException {

            Message msg = new Message();
            Bundle bundle = new Bundle();
            JSONObject registerParameters = new JSONObject();
            registerParameters.put("terminalId", paymentDataRequest.getTerminalId());
            registerParameters.put("merchantId", paymentDataRequest.getMerchantId());
            registerParameters.put("activationCode", paymentDataRequest.getActivationCode());

            // Button and photo values come from getters that default to "0". tipScreen is passed
            // through unchanged and is dropped from the JSON when null.
            JSONObject configParameters = new JSONObject();
            configParameters.put("drawerMenu", paymentDataRequest.getDrawerMenu());
            configParameters.put("salesButton", paymentDataRequest.getSalesButton());
            configParameters.put("voidButton", paymentDataRequest.getVoidButton());
            configParameters.put("refundButton", paymentDataRequest.getRefundButton());
            configParameters.put("historyButton", paymentDataRequest.getHistoryButton());
            configParameters.put("settingsButton", paymentDataRequest.getSettingsButton());
            configParameters.put("settlementButton", paymentDataRequest.getSettlementButton());
            configParameters.put("tipScreen", paymentDataRequest.getTipScreen());
            configParameters.put("userPhoto", paymentDataRequest.getUserPhoto());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("listType", paymentDataRequest.getListType());
            jsonObject.put("configParameters", configParameters);
            // registerParameters is included only when StateClass.isRegisterGotoList() is true.
            if(StateClass.isRegisterGotoList())
                jsonObject.put("registerParameters", registerParameters);

            bundle.putString("gotoList", String.valueOf(jsonObject));
            Log.e("gotoList", textForLog(jsonObject));
            msg.setData(bundle);
            msg.what = 1;
            handleMessage(msg);
        }
        public void gotoManuelSettlement(PaymentDataRequest paymentDataRequest) throws JSONException {

            Message msg = new Message();
            Bundle bundle = new Bundle();
            JSONObject registerParameters = new JSONObject();
            registerParameters.put("terminalId", paymentDataRequest.getTerminalId());
            registerParameters.put("merchantId", paymentDataRequest.getMerchantId());
            registerParameters.put("activationCode", paymentDataRequest.getActivationCode());

            JSONObject configParameters = new JSONObject();
            configParameters.put("drawerMenu", paymentDataRequest.getDrawerMenu());
            configParameters.put("salesButton", paymentDataRequest.getSalesButton());
            configParameters.put("voidButton", paymentDataRequest.getVoidButton());
            configParameters.put("refundButton", paymentDataRequest.getRefundButton());
            configParameters.put("historyButton", paymentDataRequest.getHistoryButton());
            configParameters.put("settingsButton", paymentDataRequest.getSettingsButton());
            configParameters.put("settlementButton", paymentDataRequest.getSettlementButton());
            configParameters.put("tipScreen", paymentDataRequest.getTipScreen());
            configParameters.put("userPhoto", paymentDataRequest.getUserPhoto());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("configParameters", configParameters);
            // Registration is decided by the same StateClass flag as gotoList.
            if(StateClass.isRegisterGotoList())
                jsonObject.put("registerParameters", registerParameters);

            bundle.putString("gotoManuelSettlement", String.valueOf(jsonObject));
            Log.e("gotoManuelSettlement", textForLog(jsonObject));
            msg.setData(bundle);
            msg.what = 1;
            handleMessage(msg);
        }
        public void onlyRegister(PaymentDataRequest paymentDataRequest) throws JSONException {

            Message msg = new Message();
            Bundle bundle = new Bundle();
            JSONObject registerParameters = new JSONObject();
            registerParameters.put("terminalId", paymentDataRequest.getTerminalId());
            registerParameters.put("merchantId", paymentDataRequest.getMerchantId());
            registerParameters.put("activationCode", paymentDataRequest.getActivationCode());

            JSONObject jsonObject = new JSONObject();
            // The registration block is sent unconditionally here, under the bundle key
            // onlyRegister.
            jsonObject.put("registerParameters", registerParameters);

            bundle.putString("onlyRegister", String.valueOf(jsonObject));
            Log.e("onlyRegister", textForLog(jsonObject));
            msg.setData(bundle);
            msg.what = 1;
            handleMessage(msg);
        }
        /**
         * Unlike the other request methods, this one throws nothing. Any exception, including a
         * RemoteException wrapped by the forward or a null transaction type, is logged; respuesta
         * becomes "error" and respFail gets the exception message.
         */
        public void sendPayment(PaymentDataRequest paymentDataRequest){
            try{
            Message msg = new Message();
            Bundle bundle = new Bundle();

            JSONObject registerParameters = new JSONObject();
            registerParameters.put("terminalId", paymentDataRequest.getTerminalId());
            registerParameters.put("merchantId", paymentDataRequest.getMerchantId());
            registerParameters.put("activationCode", paymentDataRequest.getActivationCode());

            JSONObject configParameters = new JSONObject();
            configParameters.put("drawerMenu", paymentDataRequest.getDrawerMenu());
            configParameters.put("salesButton", paymentDataRequest.getSalesButton());
            configParameters.put("voidButton", paymentDataRequest.getVoidButton());
            configParameters.put("refundButton", paymentDataRequest.getRefundButton());
            configParameters.put("historyButton", paymentDataRequest.getHistoryButton());
            configParameters.put("settingsButton", paymentDataRequest.getSettingsButton());
            configParameters.put("settlementButton", paymentDataRequest.getSettlementButton());


                MessengerService.this.getSharedPreferences(UtilsGlop.sharedPreferences, Context.MODE_PRIVATE);
                // tipScreen is always sent as "0" here, whatever the request holds.
                configParameters.put("tipScreen", "0");



            configParameters.put("userPhoto", paymentDataRequest.getUserPhoto());

            JSONObject jsonObject = new JSONObject();
            // transactionId is left out for types "200" and "700" and sent for any other type. A
            // null type throws here and ends in the catch.
            if(!paymentDataRequest.getTransactionType().equals("200") && !paymentDataRequest.getTransactionType().equals("700"))
                jsonObject.put("transactionId", paymentDataRequest.getTransactionId());
            jsonObject.put("orderId", paymentDataRequest.getOrderId());
            jsonObject.put("amount", paymentDataRequest.getAmount());
            jsonObject.put("transactionType", paymentDataRequest.getTransactionType());
            jsonObject.put("configParameters", configParameters);
                // HomeActivity.lanzarRegistro works as a one-shot flag: it is cleared as the
                // registration data is attached, so only the first payment after it is set carries
                // registerParameters. respFail is reset for that attempt.
                if(HomeActivity.lanzarRegistro) {
                    HomeActivity.lanzarRegistro = false;
                    respFail = "";
                    jsonObject.put("registerParameters", registerParameters);
                }

            bundle.putString("paymentData", String.valueOf(jsonObject));
            Log.e("paymentData", textForLog(jsonObject));
            msg.setData(bundle);
            msg.what = 1;
            handleMessage(msg);
            }catch (Exception e){
                Log.e("paymentData", "Payment could not be sent", e);
                respFail = String.valueOf(e.getMessage());
                respuesta = "error";
            }
        }

    }

}
