/*
 * Holds per-notification options that travel with a notification: step-skipping flags, sender,
 * thread and queue ids, attachment maps, mail properties and the parent bean. Every field has only
 * a plain getter and setter with no checks or copying, so maps and the bean are shared by
 * reference with the caller. Three flags start true: sendPartial, isModuleHistoryNeeded and
 * isTriggerCanBeInvoked. Every other flag starts false, threaded_reason starts as an empty string,
 * requestMailProperties starts as an empty map, and the remaining objects start null.
 */
package com.calvodex.sdpod.v3api.notification;

import com.calvodex.sdpod.v3api.bean.EntityBeanObject;

import java.util.HashMap;
import java.util.logging.Logger;

public class NotificationTransientObject {
    private static Logger logger = Logger.getLogger(NotificationTransientObject.class.getName());
    
    private boolean skipReplaceNotificationTypes = false;
    /**
     * Starts as an empty string, so callers get "" rather than null until a value is set. The
     * setter still accepts null.
     */
    private String threaded_reason = "";
    public boolean getSkipReplaceNotificationTypes(){
        return skipReplaceNotificationTypes;
    }

    public void setSkipReplaceNotificationTypes(boolean skipReplaceNotificationTypes){
        this.skipReplaceNotificationTypes = skipReplaceNotificationTypes;
    }
    
    public void setThreaded_reason(String threaded_reason){
        this.threaded_reason = threaded_reason;
    }

    public String getThreaded_reason(){
        return this.threaded_reason;
    }
    
    private boolean canSkipNotifyBaseValidation = false;
    public boolean getCanSkipNotifyBaseValidation(){
        return canSkipNotifyBaseValidation;
    }

    public void setCanSkipNotifyBaseValidation(boolean canSkipNotifyBaseValidation){
        this.canSkipNotifyBaseValidation = canSkipNotifyBaseValidation;
    }

    private boolean skipSendNotification = false;

    public boolean getSkipSendNotification(){
        return this.skipSendNotification;
    }

    public void setSkipSendNotification(boolean skipSendNotification){
        this.skipSendNotification = skipSendNotification;
    }

    private boolean skipSetVisibilityMode = false;

    public boolean getSkipSetVisibilityMode(){
        return skipSetVisibilityMode;
    }

    public void setSkipSetVisibilityMode(boolean skipSetVisibilityMode){
        this.skipSetVisibilityMode = skipSetVisibilityMode;
    }

    private boolean skipAddRecipientDetails = false;
    public boolean getSkipAddRecipientDetails(){
        return skipAddRecipientDetails;
    }

    public void setSkipAddRecipientDetails(boolean skipAddRecipientDetails){
        this.skipAddRecipientDetails = skipAddRecipientDetails;
    }
    
    private boolean isFromConversationMail = false;
    public boolean getIsFromConversationMail(){
        return isFromConversationMail;
    }

    public void setIsFromConversationMail(boolean isFromConversationMail){
        this.isFromConversationMail = isFromConversationMail;
    }
	
	private boolean isSystemUserForSender = false;
    public boolean getIsSystemUserForSender(){
        return isSystemUserForSender;
    }

    public void setIsSystemUserForSender(boolean isSystemUserForSender){
        this.isSystemUserForSender = isSystemUserForSender;
    }

    /**
     * Null means no sender id was given; it stays null until the setter is called.
     */
    private Long fromUserId = null;
    public void setFromUserId(Long fromUserId){
        this.fromUserId = fromUserId;
    }
    public Long getFromUserId(){
        return this.fromUserId;
    }
    
    private Long oldDraftId = null;
    public void setOldDraftId(Long oldDraftId){
        this.oldDraftId = oldDraftId;
    }
    public Long getOldDraftId(){
        return this.oldDraftId;
    }
    
    private boolean isFromMergeRequest = false;
    public boolean getIsFromMergeRequest(){
        return isFromMergeRequest;
    }
    
    public void setIsFromMergeRequest(boolean isFromMergeRequest){
        this.isFromMergeRequest = isFromMergeRequest;
    }
    
    /**
     * These accessors declare throws Exception although they only read or write the field. Callers
     * must still catch or declare the checked exception.
     */
    private String module = null;
    public String getModule() throws Exception
    {
        return module;
    }
    public void setModule(String module) throws Exception
    {
        this.module=module;
    }
    
    private String dbDescription = null;
    public String getDbDescription() throws Exception
    {
        return dbDescription;
    }
    public void setDbDescription(String dbDescription) throws Exception
    {
        this.dbDescription=dbDescription;
    }
    
    private String originalNotificationType = null;
    public String getOriginalNotificationType() throws Exception
    {
        return originalNotificationType;
    }
    public void setOriginalNotificationType(String originalNotificationType) throws Exception
    {
        this.originalNotificationType=originalNotificationType;
    }
    
    private String inReplyTo = null;
    public String getInReplyTo() throws Exception
    {
        return inReplyTo;
    }
    public void setInReplyTo(String inReplyTo) throws Exception
    {
        this.inReplyTo=inReplyTo;
    }
    
    private Long moduleId = null;
    public Long getModuleId() throws Exception
    {
        return moduleId;
    }
    public void setModuleId(Long moduleId) throws Exception
    {
        this.moduleId=moduleId;
    }
    
    /**
     * The setter is named setCopyAttachmentDetails and the getter getCopyAttachmentDetail. Callers
     * must use these exact names, because the pair does not share one property name. The stored
     * map is the caller's own instance.
     */
    private HashMap copyAttachmentDetail = null;
    public void setCopyAttachmentDetails(HashMap copyAttachmentDetail) throws Exception
    {
        
        this.copyAttachmentDetail = copyAttachmentDetail;
    }
    public HashMap getCopyAttachmentDetail() throws Exception
    {
        return copyAttachmentDetail;
    }
    
    private HashMap inlineAttachments= null;
    public void setInlineAttachments(HashMap inlineAttachments) throws Exception
    {
        this.inlineAttachments = inlineAttachments;
    }
    public HashMap getInlineAttachments() throws Exception
    {
        return this.inlineAttachments;
    }
    private boolean reOpenFlag = false;
    public boolean getReOpenFlag(){
        return reOpenFlag;
    }

    public void setReOpenFlag(boolean reOpenFlag){
        this.reOpenFlag = reOpenFlag;
    }
    
    /**
     * Starts as an empty map, so the getter returns a map until the setter is given null. Entries
     * added through the getter go straight into the held map.
     */
    private HashMap requestMailProperties = new HashMap();
	public HashMap getRequestMailProperties(){
		return this.requestMailProperties;
	}
	
	public void setRequestMailProperties(HashMap requestMailProperties){
		this.requestMailProperties = requestMailProperties;
	}
    
    /**
     * A Boolean wrapper defaulting to true. If the setter receives null, the getter returns null,
     * and unboxing that into a boolean throws NullPointerException.
     */
    private Boolean isModuleHistoryNeeded = true;
	public Boolean getIsModuleHistoryNeeded()
	{
		return this.isModuleHistoryNeeded;
	}
	
	public void setIsModuleHistoryNeeded(Boolean isModuleHistoryNeeded)
	{
		this.isModuleHistoryNeeded = isModuleHistoryNeeded;
	}
	
	/**
	 * Holds the bean by reference; later changes to it are visible through this object.
	 */
	private EntityBeanObject bean = null;
	public void setParentBean(EntityBeanObject bean)
	{
		this.bean = bean;
	}
	public EntityBeanObject getParentBean()
	{
		return this.bean;
	}
	
	private Long queueId = null;
	public Long getQueueId(){
		return this.queueId;
	}
	public void setQueueId(Long queueId){
		this.queueId = queueId;
	}
	
	/**
	 * The conversation id is kept as a String, unlike the Long ids above.
	 */
	private String oldConvId = null;
	public String getOldConvId(){
		return this.oldConvId;
	}
	public void setOldConvId(String oldConvId){
		this.oldConvId = oldConvId;
	}
	
	/**
	 * Defaults to true and, like isModuleHistoryNeeded, can be set to null through the wrapper
	 * setter.
	 */
	private Boolean isTriggerCanBeInvoked = true;
	public Boolean getIsTriggerCanBeInvoked(){
		return this.isTriggerCanBeInvoked;
	}
	public void setIsTriggerCanBeInvoked(Boolean isTriggerCanBeInvoked){
		this.isTriggerCanBeInvoked = isTriggerCanBeInvoked;
	}
	
	/**
	 * Initialised to Boolean.FALSE, so the getter returns false, not null, until set.
	 */
	private Boolean isSystemNotification = Boolean.FALSE;
	public Boolean getIsSystemNotification(){
        return this.isSystemNotification;
    }

    public void setIsSystemNotification(Boolean isSystemNotification){
        this.isSystemNotification = isSystemNotification;
    }
	
	/**
	 * The getter returns Boolean, but the setter takes a primitive boolean. Once the field is set
	 * it can never become null. The field is declared below the accessors, which Java permits.
	 */
	public Boolean getSkipRuleExecutionForSystemMail()
	{
		return this.skipRuleExecutionForSystemMail;		
	}
	
	public void setSkipRuleExecutionForSystemMail(boolean skipRuleExecutionForSystemMail)
	{
		this.skipRuleExecutionForSystemMail = skipRuleExecutionForSystemMail;
	}
	
	private Boolean skipRuleExecutionForSystemMail = Boolean.FALSE;
	/**
	 * Defaults to true, unlike the other plain boolean flags here, which all start false.
	 */
	private boolean sendPartial = true;
    public boolean getSendPartial(){
        return this.sendPartial;
    }

    public void setSendPartial(boolean sendPartial){
        this.sendPartial = sendPartial;
    }
    
    /**
     * Off by default; no other member reads this flag.
     */
    private boolean forMoveRequest = false;
    public boolean getForMoveRequest(){
        return this.forMoveRequest;
    }

    public void setForMoveRequest(boolean forMoveRequest){
        this.forMoveRequest = forMoveRequest;
    }
    
}
