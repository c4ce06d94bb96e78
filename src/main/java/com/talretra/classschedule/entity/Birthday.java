/*
 * Describes one birthday record that the annotations map to the table_birthday table in
 * birthday.db, publish through a content provider, and turn into JSON and back. Each field carries
 * both a column mapping and a JSON key. The getters and setters only copy values and check
 * nothing, so every boxed field may be null until it is set. The record_delete flag has a column
 * default of 0 but is left out of JSON output.
 */
package com.talretra.classschedule.entity;

import com.xiaotian.model.SQLColumn;
import com.xiaotian.model.SQLColumnType;
import com.xiaotian.model.SQLEntity;
import com.xiaotian.model.SQLId;
import com.xiaotian.model.SQLTable;
import com.xiaotian.model.provider.SQLContentProvider;
import com.xiaotian.serializer.json.JSONEntity;
import com.xiaotian.serializer.json.JSONField;

/**
 * Fixes the database file name, table name and schema version, along with the content provider
 * authority and path for these rows; the id field below is the key column.
 */
@SQLEntity
@SQLTable(databaseName = "birthday.db", databaseType = SQLTable.DatabaseNameType.CONSTANT, name = "table_birthday", version = 3)
@SQLContentProvider(contentPath = "birthday", authorities = "com.talretra.classschedule.entity.Birthday")
@JSONEntity
public class Birthday {

    /**
     * ID
     */
    @SQLId
    @JSONField(name = "id")
    private Integer id;

    /**
     * birthday_id
     */
    @SQLColumn(name = "birthday_id", type = SQLColumnType.TEXT)
    @JSONField(name = "birthdayId")
    private String birthdayId;

    /**
     * record_date_time
     */
    @SQLColumn(name = "record_date_time", type = SQLColumnType.LONG)
    @JSONField(name = "recordDateTime", type = 2)
    private Long recordDateTime;

    /**
     * record_order_id
     */
    @SQLColumn(name = "record_order_id", type = SQLColumnType.LONG)
    @JSONField(name = "recordOrderId", type = 2)
    private Long recordOrderId;

    /**
     * create_date_time
     */
    @SQLColumn(name = "create_date_time", type = SQLColumnType.LONG)
    @JSONField(name = "createDateTime", type = 2)
    private Long createDateTime;

    /**
     * record_delete
     */
    @SQLColumn(name = "record_delete", type = SQLColumnType.SHORT, defaultValue = "0")
    @JSONField(serialize = false)
    private Short isDelete;


    /**
     * name
     */
    @SQLColumn(name = "name", type = SQLColumnType.TEXT)
    @JSONField(name = "name")
    private String name;

    /**
     * sex
     */
    @SQLColumn(name = "sex", type = SQLColumnType.TEXT)
    @JSONField(name = "sex")
    private String sex;

    /**
     * show_solar
     */
    @SQLColumn(name = "show_solar", type = SQLColumnType.TEXT)
    @JSONField(name = "showSolar")
    private String showSolar;

    /**
     * show_lunar
     */
    @SQLColumn(name = "show_lunar", type = SQLColumnType.TEXT)
    @JSONField(name = "showLunar")
    private String showLunar;

    /**
     * id_card
     */
    @SQLColumn(name = "id_card", type = SQLColumnType.TEXT)
    @JSONField(name = "idCard")
    private String idCard;

    /**
     * birthday_solar
     */
    @SQLColumn(name = "birthday_solar", type = SQLColumnType.TEXT)
    @JSONField(name = "birthdaySolar")
    private String birthdaySolar;

    /**
     * birthday_lunar
     */
    @SQLColumn(name = "birthday_lunar", type = SQLColumnType.TEXT)
    @JSONField(name = "birthdayLunar")
    private String birthdayLunar;

    /**
     * birthday(Long)
     */
    @SQLColumn(name = "birthday", type = SQLColumnType.LONG)
    @JSONField(name = "birthday", type = 2)
    private Long birthday;

    /**
     * note
     */
    @SQLColumn(name = "note", type = SQLColumnType.TEXT)
    @JSONField(name = "note")
    private String note;

    /**
     * addresss
     */
    @SQLColumn(name = "addresss", type = SQLColumnType.TEXT)
    @JSONField(name = "addresss")
    private String addresss;

    /**
     * relatives
     */
    @SQLColumn(name = "relatives", type = SQLColumnType.TEXT)
    @JSONField(name = "relatives")
    private String relatives;

    /**
     * phones
     */
    @SQLColumn(name = "phones", type = SQLColumnType.TEXT)
    @JSONField(name = "phones")
    private String phones;

    /**
     * emails
     */
    @SQLColumn(name = "emails", type = SQLColumnType.TEXT)
    @JSONField(name = "emails")
    private String emails;

    /**
     * character
     */
    @SQLColumn(name = "character", type = SQLColumnType.TEXT)
    @JSONField(name = "character")
    private String character;

    /**
     * The column and the JSON key both use the spelling addresss, and renaming either would stop
     * it matching stored rows or JSON already written.
     */
    public String getAddresss() {
        return addresss;
    }

    /**
     * Returns the boxed Long from the birthday column; it is null when never set, so unboxing it
     * directly would throw.
     */
    public Long getBirthday() {
        return birthday;
    }

    public String getBirthdayId() {
        return birthdayId;
    }

    public String getBirthdayLunar() {
        return birthdayLunar;
    }

    public String getBirthdaySolar() {
        return birthdaySolar;
    }

    public String getCharacter() {
        return character;
    }

    public Long getCreateDateTime() {
        return createDateTime;
    }

    public String getEmails() {
        return emails;
    }

    public Integer getId() {
        return id;
    }

    public String getIdCard() {
        return idCard;
    }

    /**
     * Returns the record_delete flag. Its field is marked serialize = false, so it never appears
     * in JSON output.
     */
    public Short getIsDelete() {
        return isDelete;
    }

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    public String getPhones() {
        return phones;
    }

    public Long getRecordDateTime() {
        return recordDateTime;
    }

    public Long getRecordOrderId() {
        return recordOrderId;
    }

    public String getRelatives() {
        return relatives;
    }

    public String getSex() {
        return sex;
    }

    public String getShowLunar() {
        return showLunar;
    }

    public String getShowSolar() {
        return showSolar;
    }

    public void setAddresss(String addresss) {
        this.addresss = addresss;
    }

    /**
     * Stores the value as given, null included; no range or date check is made.
     */
    public void setBirthday(Long birthday) {
        this.birthday = birthday;
    }

    public void setBirthdayId(String birthdayId) {
        this.birthdayId = birthdayId;
    }

    public void setBirthdayLunar(String birthdayLunar) {
        this.birthdayLunar = birthdayLunar;
    }

    public void setBirthdaySolar(String birthdaySolar) {
        this.birthdaySolar = birthdaySolar;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public void setCreateDateTime(Long createDateTime) {
        this.createDateTime = createDateTime;
    }

    public void setEmails(String emails) {
        this.emails = emails;
    }

    /**
     * Replaces the key column value; no check is made here that it is unique or positive.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    /**
     * The value kept here maps to the record_delete column and is left out of JSON output.
     */
    public void setIsDelete(Short isDelete) {
        this.isDelete = isDelete;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPhones(String phones) {
        this.phones = phones;
    }

    public void setRecordDateTime(Long recordDateTime) {
        this.recordDateTime = recordDateTime;
    }

    public void setRecordOrderId(Long recordOrderId) {
        this.recordOrderId = recordOrderId;
    }

    public void setRelatives(String relatives) {
        this.relatives = relatives;
    }

    /**
     * Free text; no set of allowed values is enforced.
     */
    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setShowLunar(String showLunar) {
        this.showLunar = showLunar;
    }

    public void setShowSolar(String showSolar) {
        this.showSolar = showSolar;
    }

    @Override
    public String toString() {
        // super is Object, so this prints the class name, an @ and the hex hash code, then the
        // birthday value, for example com.talretra.classschedule.entity.Birthday@1b6d3586
        // birthday=null when unset.
        return super.toString() + " birthday=" + birthday;
    }
}
