/*
 * Represents a teacher or student record and converts it to and from JSON text through the two
 * Mapper classes nested in it. PersonMap writes one person as a JSON object string and fills in a
 * missing id first. PersonListMap stores a list as a JSON array whose elements are those object
 * strings, so a list must be read back with PersonListMap.parseValue.
 */
package com.talretra.classschedule.entity;

import com.talretra.classschedule.common.AppLog;
import com.xiaotian.common.Mylog;
import com.xiaotian.prefs.text.Mapper;
import com.xiaotian.util.UtilMD5;
import com.xiaotian.util.UtilNotNull;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 人员实体类
 * </p>
 */
public class Person {

    /**
     * 老师类型
     */
    public static final int TYPE_TEACHER = 1;
    /**
     * 学生类型
     */
    public static final int TYPE_STUDENT = 2;
    /**
     * 性别-男性
     */
    public static final String SEX_MALE = "M";
    /**
     * 性别-女性
     */
    public static final String SEX_FEMALE = "F";

    /**
     * 人员ID
     */
    public String id;
    /**
     * 人员类型：老师 学生
     */
    public int type;
    /**
     * 人员名字
     */
    public String name;
    /**
     * 人员出生时间
     */
    public String birthday;
    /**
     * 人员家庭住址
     */
    public String address;
    /**
     * 人员手机号码
     */
    public String phone;
    /**
     * 人员微信号
     */
    public String wechat;
    /**
     * 人员QQ号
     */
    public String qq;
    /**
     * 人员性别：男 女
     */
    public String sex;
    /**
     * 人员电子邮箱地址
     */
    public String email;
    /**
     * 人员备注
     */
    public String notes;

    /**
     * Returns "男" only when sex equals SEX_MALE; any other value that passes UtilNotNull.check,
     * including SEX_FEMALE or an unexpected code, gives "女". Returns null when the check fails.
     */
    public String getSexName() {
        if (UtilNotNull.check(sex)) {
            return SEX_MALE.equals(sex) ? "男" : "女";
        }
        return null;
    }

    /**
     * Replaces id with a hash of every other field, so calling it again after editing any field
     * gives a different id, and a stored copy of the old id no longer matches.
     */
    public void generateId() {
        id = PersonMap.INSTANCE.generateId(this);
    }

    public static class PersonMap implements Mapper<Person> {

        /**
         * Shared instance that generateId and PersonListMap use; the mapper keeps no state.
         */
        public static PersonMap INSTANCE = new PersonMap();

        @Override
        public String formatValue(Person value) {
            if (!UtilNotNull.check(value)) {
                return null;
            }
            JSONObject object = new JSONObject();
            try {
                // The person passed in gets a generated id if it had none, so formatting a new
                // person also assigns its identity.
                if(value.id == null){
                    value.id = generateId(value);
                }
                // putOpt leaves out null values, so absent fields are omitted from the JSON rather
                // than written as null; type is an int and is always written.
                object.putOpt("id", value.id);
                object.putOpt("type", value.type);
                object.putOpt("name", value.name);
                object.putOpt("birthday", value.birthday);
                object.putOpt("address", value.address);
                object.putOpt("phone", value.phone);
                object.putOpt("wechat", value.wechat);
                object.putOpt("qq", value.qq);
                object.putOpt("sex", value.sex);
                object.putOpt("email", value.email);
                object.putOpt("notes", value.notes);
            } catch (JSONException e) {
                AppLog.logException(e);
            }

            return object.toString();
        }

        /**
         * Hashes with MD5 the JSON of every field except id. Because id is not part of the input,
         * two people whose other fields all match get the same id.
         */
        public String generateId(Person value) {
            JSONObject object = new JSONObject();
            try {
                object.putOpt("type", value.type);
                object.putOpt("name", value.name);
                object.putOpt("birthday", value.birthday);
                object.putOpt("address", value.address);
                object.putOpt("phone", value.phone);
                object.putOpt("wechat", value.wechat);
                object.putOpt("qq", value.qq);
                object.putOpt("sex", value.sex);
                object.putOpt("email", value.email);
                object.putOpt("notes", value.notes);
            } catch (JSONException e) {
                Mylog.printStackTrace(e);
            }
            return UtilMD5.MD5(object.toString());
        }

        @Override
        public Person parseValue(String text) {
            if (!UtilNotNull.check(text)) {
                return null;
            }
            try {
                JSONObject object = new JSONObject(text);
                Person value = new Person();
                // Missing string keys read back as null, matching the keys putOpt left out. A
                // missing type becomes -1, which is neither TYPE_TEACHER nor TYPE_STUDENT.
                value.id = object.optString("id", null);
                value.type = object.optInt("type", -1);
                value.name = object.optString("name", null);
                value.birthday = object.optString("birthday", null);
                value.address = object.optString("address", null);
                value.phone = object.optString("phone", null);
                value.wechat = object.optString("wechat", null);
                value.qq = object.optString("qq", null);
                value.sex = object.optString("sex", null);
                value.email = object.optString("email", null);
                value.notes = object.optString("notes", null);
                return value;
            } catch (JSONException e) {
                // Malformed JSON is logged and the method returns null.
                AppLog.logException(e);
            }
            return null;
        }
    }

    public static class PersonListMap implements Mapper<ArrayList<Person>> {

        public static PersonListMap INSTANCE = new PersonListMap();

        @Override
        public String formatValue(ArrayList<Person> value) {
            if (!UtilNotNull.check(value)) {
                return null;
            }
            JSONArray array = new JSONArray();
            for (Person person : value) {
                // Each person is stored as its JSON text, so the array holds strings rather than
                // nested objects; parseValue reads them back with getString.
                String json = PersonMap.INSTANCE.formatValue(person);
                array.put(json);
            }
            return array.toString();
        }

        @Override
        public ArrayList<Person> parseValue(String text) {
            if (!UtilNotNull.check(text)) {
                return null;
            }
            try {
                JSONArray array = new JSONArray(text);
                ArrayList<Person> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    String json = array.getString(i);
                    // An element that fails to parse adds null to the list and the loop continues;
                    // a JSONException on the array itself returns null for the whole list.
                    list.add(PersonMap.INSTANCE.parseValue(json));
                }
                return list;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
