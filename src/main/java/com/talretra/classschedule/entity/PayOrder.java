/*
 * Holds a payment order for one of four fixed plans and derives a validity deadline from it. Only
 * the amount string identifies the plan: getDeadline matches it against four price literals and
 * adds 1, 7, 30 or 180 days to createTime. isPayed reads status, and isChangeSystemTime compares a
 * clock reading with createTime. The nested Map turns an order into a JSON string and back for the
 * Mapper interface.
 */
package com.talretra.classschedule.entity;

import com.talretra.classschedule.common.AppLog;
import com.xiaotian.prefs.text.Mapper;
import com.xiaotian.serializer.json.JSONEntity;
import com.xiaotian.serializer.json.JSONField;
import com.xiaotian.util.UtilNotNull;

import org.json.JSONObject;

@JSONEntity
public class PayOrder {

  /**
   * SUBJECT and AMOUNT are parallel arrays: index i pairs a label with its price, and the day
   * counts in the labels (1, 7, 30, 180) match what getDeadline adds for that price. getDeadline
   * compares against its own literals, so editing these arrays does not change deadline results.
   */
  public static String[] SUBJECT = new String[] { "[每日一句]APP会员服务(1天)", "[每日一句]APP会员服务(7天)",
      "[每日一句]APP会员服务(30天)", "[每日一句]APP会员服务(180天)" };

  public static String[] AMOUNT = new String[] { "0.68", "1.68", "3.00", "8.00" };

  /**
   * isPayed treats only the value 1 as paid.
   */
  @JSONField(name = "status", type = 5)
  Integer status;

  @JSONField(name = "type", type = 5)
  Integer type;

  @JSONField("typeName")
  String typeName;

  @JSONField("subject")
  String subject;

  @JSONField("amount")
  String amount;

  @JSONField("orderId")
  String orderId;

  @JSONField("orderInfo")
  String orderInfo;

  /**
   * Millisecond timestamp used by getDeadline and isChangeSystemTime; both unbox it on the paths
   * that use it, so it must be set before they run.
   */
  @JSONField(name = "createTime", type = 2)
  Long createTime;

  public String getAmount() {
    return amount;
  }

  public Long getCreateTime() {
    return createTime;
  }

  /**
   * Returns -1 when status, subject or amount fails UtilNotNull.check; only the presence of status
   * is tested, not whether it is 1, which isPayed answers separately.
   */
  public Long getDeadline() {
    if (!UtilNotNull.check(status)) {
      return -1L;
    }
    if (!UtilNotNull.check(subject)) {
      return -1L;
    }
    if (!UtilNotNull.check(amount)) {
      return -1L;
    }
    // amount must equal one of the four strings exactly; "3.0" falls to the else branch and yields
    // -1. Example: createTime 1,000 with amount "1.68" gives 1,000 + 604,800,000 = 604,801,000.
    long free = 0L;
    if ("0.68".equals(amount)) {
      // 24*60*60*1000 is 86,400,000 ms, one day; this and the 7-day product (604,800,000) fit in
      // int and widen to long when added to createTime.
      free = createTime + 24 * 60 * 60 * 1000;
    } else if ("1.68".equals(amount)) {
      free = createTime + 7 * 24 * 60 * 60 * 1000;
    } else if ("3.00".equals(amount)) {
      // 30 days is 2,592,000,000 ms, past the int maximum of 2,147,483,647, so the trailing L
      // makes the product long; the 180-day branch (15,552,000,000) needs it too.
      free = createTime + 30 * 24 * 60 * 60 * 1000L;
    } else if ("8.00".equals(amount)) {
      free = createTime + 180 * 24 * 60 * 60 * 1000L;
    } else {
      free = -1L;
    }
    return free;
  }

  public String getOrderId() {
    return orderId;
  }

  public String getOrderInfo() {
    return orderInfo;
  }

  public Integer getStatus() {
    return status;
  }

  public String getSubject() {
    return subject;
  }

  public Integer getType() {
    return type;
  }

  public String getTypeName() {
    return typeName;
  }

  /**
   * A negative elapsedTime selects the current wall clock instead. Returns true when the chosen
   * time is earlier than createTime: with createTime 5,000, elapsedTime 4,000 gives true, 6,000
   * gives false, and an equal time gives false.
   */
  public boolean isChangeSystemTime(long elapsedTime) {
    if (elapsedTime < 0) {
      return System.currentTimeMillis() < createTime;
    }
    return elapsedTime < createTime;
  }

  public boolean isPayed() {
    boolean flag = false;
    // The comparison below unboxes status, so this guard prevents a NullPointerException for an
    // order whose status was never set.
    if (status == null) {
      return false;
    }
    if (status == 1) {
      flag = true;
    }
    return flag;
  }

  public void setAmount(String amount) {
    this.amount = amount;
  }

  public void setCreateTime(Long createTime) {
    this.createTime = createTime;
  }

  public void setOrderId(String orderId) {
    this.orderId = orderId;
  }

  public void setOrderInfo(String orderInfo) {
    this.orderInfo = orderInfo;
  }

  public void setStatus(Integer status) {
    this.status = status;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  public void setType(Integer type) {
    this.type = type;
  }

  public void setTypeName(String typeName) {
    this.typeName = typeName;
  }

  /**
   * The keys formatValue writes are the keys parseValue reads, so renaming one side without the
   * other breaks the round trip.
   */
  public static class Map implements Mapper<PayOrder> {

    @Override
    public String formatValue(PayOrder value) {
      // A null order is written as an empty string.
      if (value == null) {
        return "";
      }
      try {
        JSONObject json = new JSONObject();
        // Each field is put only when it passes UtilNotNull.check, so absent values become missing
        // keys rather than nulls; orderInfo is not written, so parseValue never restores it.
        if (UtilNotNull.check(value.orderId)) {
          json.put("orderId", value.orderId);
        }
        if (UtilNotNull.check(value.type)) {
          json.put("type", value.type);
        }
        if (UtilNotNull.check(value.typeName)) {
          json.put("typeName", value.typeName);
        }
        if (UtilNotNull.check(value.subject)) {
          json.put("subject", value.subject);
        }
        if (UtilNotNull.check(value.amount)) {
          json.put("amount", value.amount);
        }
        if (UtilNotNull.check(value.status)) {
          json.put("status", value.status);
        }
        if (UtilNotNull.check(value.createTime)) {
          json.put("createTime", value.createTime);
        }
        return json.toString();
      } catch (Exception e) {
        AppLog.logException(e);
      }
      return "";
    }

    @Override
    public PayOrder parseValue(String value) {
      try {
        // Input rejected by UtilNotNull.check yields null before any parsing.
        if (!UtilNotNull.check(value)) {
          return null;
        }
        PayOrder payOrder = new PayOrder();
        JSONObject json = new JSONObject(value);
        // opt returns null for a missing key instead of throwing, so each field is set only when
        // its key is present; getInt and getLong then convert the value, and a value they cannot
        // convert throws.
        if (UtilNotNull.check(json.opt("orderId"))) {
          payOrder.setOrderId(json.getString("orderId"));
        }
        if (UtilNotNull.check(json.opt("type"))) {
          payOrder.setType(json.getInt("type"));
        }
        if (UtilNotNull.check(json.opt("typeName"))) {
          payOrder.setTypeName(json.getString("typeName"));
        }
        if (UtilNotNull.check(json.opt("subject"))) {
          payOrder.setSubject(json.getString("subject"));
        }
        if (UtilNotNull.check(json.opt("amount"))) {
          payOrder.setAmount(json.getString("amount"));
        }
        if (UtilNotNull.check(json.opt("status"))) {
          payOrder.setStatus(json.getInt("status"));
        }
        if (UtilNotNull.check(json.opt("createTime"))) {
          payOrder.setCreateTime(json.getLong("createTime"));
        }
        return payOrder;
      } catch (Exception e) {
        AppLog.logException(e);
      }
      return null;
    }
  }

}
