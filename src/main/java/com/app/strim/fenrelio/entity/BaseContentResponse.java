/*
 * Gson-mapped response envelope: the header holds a status, whose message list carries typed,
 * coded descriptions, and a pagination block. Every field is public and stays null when the JSON
 * omits its key, and the no-argument constructors let Gson build each nested level.
 */
package com.app.strim.fenrelio.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class BaseContentResponse implements Serializable {

    @SerializedName("header")
    @Expose
    public Header header;

    public BaseContentResponse() {
    }

    public BaseContentResponse(Header header) {
        this.header = header;
    }

    public static class Status {
        @SerializedName("message")
        @Expose
        public ArrayList<Message> message = null;

        public Status() {
        }

        public Status(ArrayList<Message> message) {
            this.message = message;
        }
    }

    /**
     * Both counts arrive as strings, so callers must parse them; nothing here checks that they are
     * numeric.
     */
    public static class Pagination {
        @SerializedName("hasMoreRecords")
        @Expose
        public String hasMoreRecords;
        @SerializedName("numRecReturned")
        @Expose
        public String numRecReturned;

        public Pagination() {
        }

        public Pagination(String hasMoreRecords, String numRecReturned) {
            this.hasMoreRecords = hasMoreRecords;
            this.numRecReturned = numRecReturned;
        }
    }

    public static class Message {
        /**
         * The JSON key "message_TYPE" differs from the field name, so changing this annotation
         * breaks parsing.
         */
        @SerializedName("message_TYPE")
        @Expose
        public String messageTYPE;
        @SerializedName("messageCode")
        @Expose
        public String messageCode;
        @SerializedName("messageDesc")
        @Expose
        public String messageDesc;

        public Message() {
        }

        public Message(String messageTYPE, String messageCode, String messageDesc) {
            this.messageTYPE = messageTYPE;
            this.messageCode = messageCode;
            this.messageDesc = messageDesc;
        }
    }

    public static class Header {
        @SerializedName("status")
        @Expose
        public Status status;
        @SerializedName("pagination")
        @Expose
        public Pagination pagination;

        public Header() {
        }

        public Header(Status status, Pagination pagination) {
            this.status = status;
            this.pagination = pagination;
        }
    }
}
