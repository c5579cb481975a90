package com.tallador.data.utils;

/**
 * Store User's inforamtion.
 * Singleton 
 *
 */
public class LoginInfo {
	/**
	 * Matched case-insensitively against paymentName, not paymentType. Any other name counts as
	 * prepaid.
	 */
	private static final String POST_PAID = "Postpaid";
	// Mongolian names of the two payment types
	private static final String POST_PAID_MN = "\u0414\u0430\u0440\u0430\u0430 \u0442\u04e9\u043b\u0431\u04e9\u0440\u0442";
	private static final String PRE_PAID_MN = "\u0423\u0440\u044c\u0434\u0447\u0438\u043b\u0441\u0430\u043d \u0442\u04e9\u043b\u0431\u04e9\u0440\u0442";
	private String now;
	private String bill;
	private float invoice = 0;
	private float callUsed = 0;
	private float callLimit = 0;
	private float smsUsed =0;
	private float smsLimit = 0;
	private float dataUsed = 0;
	private float dataLimit = 0;
	private float gg = 0;
	private float remains = 0;	
	private String owner;
	private String serviceType;
	private String serviceName;
	private String paymentType;
	private String paymentName;
	
	/**
	 * Created lazily by getInstance. Clear() drops it, so the next getInstance() starts with null
	 * strings, zero numbers and success false.
	 */
	private static LoginInfo loginInfo = null;
	private boolean success = false;
	private String reason;
	private String token;
	private String msisdn;
	/**
	 * Stays 0 until setIconId is called.
	 */
	private int iconId = 0;
	
	/**
	 * Throws NullPointerException if paymentName was never set, for example right after Clear().
	 * Only "Postpaid", in any letter case, returns true.
	 */
	public boolean isPostPaidUser()
	{
		if ( this.getPaymentName().equalsIgnoreCase(POST_PAID))
			return true;
		return false;
	}
	
	public String getPaymentTypeMn()
	{
		// Every name other than postpaid gets the prepaid label. This has the same null
		// precondition as isPostPaidUser.
		return isPostPaidUser() ? POST_PAID_MN : PRE_PAID_MN;
	}
	
	/**
	 * @return the iconId
	 */
	public int getIconId() {
		return iconId;
	}
	/**
	 * @param iconId the iconId to set
	 */
	public void setIconId(int iconId) {
		this.iconId = iconId;
	}
	
	/**
	 * @return the token
	 */
	public String getToken() {
		return token;
	}
	/**
	 * @param token the token to set
	 */
	public void setToken(String token) {
		this.token = token;
	}
	/**
	 * @return the success
	 */
	public boolean isSuccess() {
		return success;
	}
	/**
	 * @param success the success to set
	 */
	public void setSuccess(boolean success) {
		this.success = success;
	}
	/**
	 * @return the reason
	 */
	public String getReason() {
		return reason;
	}
	/**
	 * @param reason the reason to set
	 */
	public void setReason(String reason) {
		this.reason = reason;
	}
	
	/**
	 * @param msisdn the msisdn to set
	 */
	public void setMsisdn(String msisdn){
		this.msisdn = msisdn;
	}
	
	/**
	 * @return the msisdn
	 */
	public String getMsisdn(){
		return this.msisdn;
	}
	public static LoginInfo getInstance()
	{
		if(loginInfo == null)
		{
			loginInfo = new LoginInfo();
		}
		
		return loginInfo;
	}
	
	/**
	 * Code that still holds the old instance keeps its data. Only later getInstance() calls see a
	 * fresh object.
	 */
	public static void Clear()
	{
		loginInfo = null;
	}
	/**
	 * @return the now
	 */
	public String getNow() {
		return now;
	}
	/**
	 * @param now the now to set
	 */
	public void setNow(String now) {
		this.now = now;
	}
	/**
	 * @return the bill
	 */
	public String getBill() {
		return bill;
	}
	/**
	 * @param bill the bill to set
	 */
	public void setBill(String bill) {
		this.bill = bill;
	}
	/**
	 * @return the invoice
	 */
	public float getInvoice() {
		return invoice;
	}
	/**
	 * @param invoice the invoice to set
	 */
	public void setInvoice(float invoice) {
		this.invoice = invoice;
	}
	/**
	 * @return the callUsed
	 */
	public float getCallUsed() {
		return callUsed;
	}
	/**
	 * @param callUsed the callUsed to set
	 */
	public void setCallUsed(float callUsed) {
		this.callUsed = callUsed;
	}
	/**
	 * @return the callLimit
	 */
	public float getCallLimit() {
		return callLimit;
	}
	/**
	 * @param callLimit the callLimit to set
	 */
	public void setCallLimit(float callLimit) {
		this.callLimit = callLimit;
	}
	/**
	 * @return the smsUsed
	 */
	public float getSmsUsed() {
		return smsUsed;
	}
	/**
	 * @param smsUsed the smsUsed to set
	 */
	public void setSmsUsed(float smsUsed) {
		this.smsUsed = smsUsed;
	}
	/**
	 * @return the smsLimit
	 */
	public float getSmsLimit() {
		return smsLimit;
	}
	/**
	 * @param smsLimit the smsLimit to set
	 */
	public void setSmsLimit(float smsLimit) {
		this.smsLimit = smsLimit;
	}
	/**
	 * @return the dataUsed
	 */
	public float getDataUsed() {
		return dataUsed;
	}
	/**
	 * @param dataUsed the dataUsed to set
	 */
	public void setDataUsed(float dataUsed) {
		this.dataUsed = dataUsed;
	}
	/**
	 * @return the dataLimit
	 */
	public float getDataLimit() {
		return dataLimit;
	}
	/**
	 * @param dataLimit the dataLimit to set
	 */
	public void setDataLimit(float dataLimit) {
		this.dataLimit = dataLimit;
	}
	/**
	 * @return the gg
	 */
	public float getGg() {
		return gg;
	}
	/**
	 * @param gg the gg to set
	 */
	public void setGg(float gg) {
		this.gg = gg;
	}
	/**
	 * @return the remains
	 */
	public float getRemains() {
		return remains;
	}
	/**
	 * @param remains the remains to set
	 */
	public void setRemains(float remains) {
		this.remains = remains;
	}
	/**
	 * @return the owner
	 */
	public String getOwner() {
		return owner;
	}
	/**
	 * @param owner the owner to set
	 */
	public void setOwner(String owner) {
		this.owner = owner;
	}
	/**
	 * @return the serviceType
	 */
	public String getServiceType() {
		return serviceType;
	}
	/**
	 * @param serviceType the serviceType to set
	 */
	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}
	/**
	 * @return the serviceName
	 */
	public String getServiceName() {
		return serviceName;
	}
	/**
	 * @param serviceName the serviceName to set
	 */
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	/**
	 * @return the paymentType
	 */
	public String getPaymentType() {
		return paymentType;
	}
	/**
	 * @param paymentType the paymentType to set
	 */
	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}
	/**
	 * @return the paymentName
	 */
	public String getPaymentName() {
		return paymentName;
	}
	/**
	 * @param paymentName the paymentName to set
	 */
	public void setPaymentName(String paymentName) {
		this.paymentName = paymentName;
	} 
}
