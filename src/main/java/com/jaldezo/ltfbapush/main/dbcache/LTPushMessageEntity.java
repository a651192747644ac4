/*
 * Holds one push message record (store key, message unique id, content, creation time text and
 * message type) that the FCM code saves through LTPushMessageEntityDao. The code later queries the
 * stored unique ids to spot repeated messages.
 */
package com.jaldezo.ltfbapush.main.dbcache;

public class LTPushMessageEntity {
    /**
     * The FCM code leaves this null when it builds a record for insert.
     */
    private Long primaryID;

    /**
     * Holds the LTMessageID extra. Repeat filtering queries this field for an exact match.
     */
    private String ltMsgUniqueID;

    private String ltMsgContent;

    /**
     * Kept as text in the form yyyy-MM-dd HH:mm:ss:SSS, not as a date type.
     */
    private String createTime;

    /**
     * The shown code only ever stores "FCM" here.
     */
    private String msgType;

    public LTPushMessageEntity() {
    }

    public LTPushMessageEntity(Long primaryID, String ltMsgUniqueID,
            String ltMsgContent, String createTime, String msgType) {
        this.primaryID = primaryID;
        this.ltMsgUniqueID = ltMsgUniqueID;
        this.ltMsgContent = ltMsgContent;
        this.createTime = createTime;
        this.msgType = msgType;
    }

    @Override
    public String toString() {
        // Leaves out primaryID, so two records with equal content print the same.
        return "LTMessageEntity{" +
                ", ltMsgUniqueID=" + ltMsgUniqueID +
                ", createTime='" + createTime + '\'' +
                ", ltMsgContent=" + ltMsgContent +
                ", msgType='" + msgType + '\'' +
                '}';
    }

    public Long getPrimaryID() {
        return this.primaryID;
    }

    public void setPrimaryID(Long primaryID) {
        this.primaryID = primaryID;
    }

    public String getLtMsgUniqueID() {
        return this.ltMsgUniqueID;
    }

    public void setLtMsgUniqueID(String ltMsgUniqueID) {
        this.ltMsgUniqueID = ltMsgUniqueID;
    }

    public String getLtMsgContent() {
        return this.ltMsgContent;
    }

    public void setLtMsgContent(String ltMsgContent) {
        this.ltMsgContent = ltMsgContent;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getMsgType() {
        return this.msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }
}
