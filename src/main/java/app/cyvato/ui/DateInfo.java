/*
 * Parses a JSON date record into a human-readable date string, a MySQL-style date string and a
 * today count. fromJson always returns an object: if a key is missing or has the wrong type, that
 * field and the ones read after it keep their defaults (null or 0).
 */
package app.cyvato.ui;

import org.json.JSONObject;

public class DateInfo {

    public String humanDate;
    public String mysqlDate;
    public int todayCount;

    public static DateInfo fromJson(JSONObject object) {

        DateInfo info = new DateInfo();
        try {
            info.humanDate = object.getString("f_human");
            info.mysqlDate = object.getString("f_mysql");
            info.todayCount = object.getInt("today");

            return info;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }

    public String getMysqlDate() {
        return mysqlDate;
    }
}
