/*
 * Holds one notification's text fields as plain strings, with a getter and setter for each, and
 * parses or checks nothing. NotificationAdapter reads title, message, date, time and data from it
 * to fill a row.
 */
package adapter;

public class Notification {
    /**
     * No constructor sets these, so each starts null until its setter runs. NotificationAdapter
     * calls equals on data, so that field must be set before a row is drawn.
     */
    public String data,data_id,link,message,ndate,notification_id,ntime,title,raw_data;
    public void setData(String data) {
        this.data = data;
    }

    public void setData_id(String data_id) {
        this.data_id = data_id;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNdate(String ndate) {
        this.ndate = ndate;
    }

    public void setNotification_id(String notification_id) {
        this.notification_id = notification_id;
    }

    public void setNtime(String ntime) {
        this.ntime = ntime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getData() {
        return data;
    }

    public String getData_id() {
        return data_id;
    }

    public String getLink() {
        return link;
    }

    public String getMessage() {
        return message;
    }

    public String getNdate() {
        return ndate;
    }

    public String getNotification_id() {
        return notification_id;
    }

    public String getNtime() {
        return ntime;
    }

    public String getTitle() {
        return title;
    }

    public String getRaw_data() {
        return raw_data;
    }

    public void setRaw_data(String raw_data) {
        this.raw_data = raw_data;
    }
}
