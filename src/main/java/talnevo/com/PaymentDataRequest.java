/*
 * Carries the values a caller sets for one request; MessengerService reads them through the
 * getters to build its JSON. The button and photo getters never return null: an unset or empty
 * value becomes "0". The other getters return the stored value unchanged, and JSONObject.put drops
 * any key whose value is null.
 */
package talnevo.com;

public class PaymentDataRequest {
    private String amount;
    private String orderId;
    private String transactionType;
    private String transactionId;
    private String terminalId;
    private String merchantId;
    private String activationCode;

    // configuraciones de botones de terminal
    private String drawerMenu;
    private String salesButton;
    private String voidButton;
    private String refundButton;
    private String historyButton;
    private String settingsButton;
    private String tipScreen;
    private String userPhoto;
    private String listType;
    private String settlementButton;

    /**
     * Returns "0" for null or empty. Any other text, including whitespace only, is returned
     * unchanged. The same rule holds for userPhoto, drawerMenu and the other button getters below.
     */
    public String getSettlementButton() {
        if (settlementButton != null && !settlementButton.isEmpty())
            return settlementButton;
        else
            return "0";
    }

    public void setSettlementButton(String settlementButton) {
        this.settlementButton = settlementButton;
    }

    /**
     * No default: a null list type is dropped from the gotoList JSON.
     */
    public String getListType() {
        return listType;
    }

    public void setListType(String listType) {
        this.listType = listType;
    }

    public String getUserPhoto() {
        if (userPhoto != null && !userPhoto.isEmpty())
            return userPhoto;
        else
            return "0";
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public String getDrawerMenu() {
        if (drawerMenu != null && !drawerMenu.isEmpty())
            return drawerMenu;
        else
            return "0";
    }

    public void setDrawerMenu(String drawerMenu) {
        this.drawerMenu = drawerMenu;
    }

    public String getSalesButton() {
        if (salesButton != null && !salesButton.isEmpty())
            return salesButton;
        else
            return "0";
    }

    public void setSalesButton(String salesButton) {
        this.salesButton = salesButton;
    }

    public String getVoidButton() {
        if (voidButton != null && !voidButton.isEmpty())
            return voidButton;
        else
            return "0";
    }

    public void setVoidButton(String voidButton) {
        this.voidButton = voidButton;
    }

    public String getRefundButton() {
        if (refundButton != null && !refundButton.isEmpty())
            return refundButton;
        else
            return "0";
    }

    public void setRefundButton(String refundButton) {
        this.refundButton = refundButton;
    }

    public String getHistoryButton() {
        if (historyButton != null && !historyButton.isEmpty())
            return historyButton;
        else
            return "0";
    }

    public void setHistoryButton(String historyButton) {
        this.historyButton = historyButton;
    }

    public String getSettingsButton() {
        if (settingsButton != null && !settingsButton.isEmpty())
            return settingsButton;
        else
            return "0";
    }

    public void setSettingsButton(String settingsButton) {
        this.settingsButton = settingsButton;
    }


    /**
     * No default: null is returned as is. sendPayment ignores this value and sends "0", while
     * gotoList and gotoManuelSettlement pass it through.
     */
    public String getTipScreen() {
        return tipScreen;
    }

    public void setTipScreen(String tipScreen) {
        this.tipScreen = tipScreen;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * sendPayment compares this with "200" and "700", so a null type throws there and ends in its
     * catch, which sets respuesta to "error".
     */
    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    /**
     * Sent inside registerParameters, but removed from the logged copy by textForLog.
     */
    public String getActivationCode() {
        return activationCode;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    /**
     * Left out of the payment JSON when the transaction type is "200" or "700".
     */
    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
