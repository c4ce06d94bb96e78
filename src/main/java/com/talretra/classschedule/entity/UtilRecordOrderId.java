/*
 * Builds and classifies record order ids: a six-digit year-month-day prefix followed by a counter
 * whose last digit marks the kind of change. Each getNext* method takes the previous highest id,
 * usually from getMaxRecordOrderId. It keeps that id's prefix when it matches today and otherwise
 * starts a fresh id for today. It then advances the counter to the next value ending in its own
 * digit. The getIs* methods read that last digit back to decide whether a record is an add, an
 * update or a delete.
 */
package com.talretra.classschedule.entity;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Date;

public class UtilRecordOrderId {

    /**
     * %1$ty, %<tm and %<td give a two-digit year, month and day, all from the same argument, so
     * the prefix is always six characters.
     */
    private static final String DATE_PATTERN = "%1$ty%<tm%<td";

    /**
     * 获取下次待分配的记录ID
     * <p>
     * 0：系统删除<br/>
     * 1：用户删除<br/>
     * 2：管理员删除<br/>
     * 3：更新<br/>
     * 5：添加
     * </p>
     *
     * @param maxRecordOrderId 之前所记录的ID
     */
    public Long getNextId(Long maxRecordOrderId) {
        // today's prefix comes from the device clock at the moment of the call.
        final String DATA_STR = String.format(DATE_PATTERN, new Date());
        // Values of 999999 or less have no counter digits after a six-digit prefix. Those values
        // and null both start today's first add id, the prefix followed by 5.
        if (null != maxRecordOrderId && maxRecordOrderId > 999999) {
            final String OLD_DATA = String.valueOf(maxRecordOrderId);
            // The first six digits of the previous id are its date. Only an exact match with today
            // keeps the counter. Any other day restarts at prefix plus 5.
            String data = OLD_DATA.substring(0, 6);
            if (DATA_STR.compareTo(data) == 0) {
                // The counter is everything after the prefix and may have several digits. For a
                // prefix P, P12 gives 12.
                long id = Long.parseLong(OLD_DATA.substring(6));
                // The do-while always increments at least once, so the new counter is strictly
                // greater than the old one. From 12 it steps 13, 14, 15 and stops at 15. From 17
                // it stops at 18, since any last digit of 5 or more ends the loop.
                do {
                    id++;
                } while ((id % 10) < 5);
                // The string is re-joined from the kept prefix and the new counter, so P and 15
                // give P15.
                return Long.valueOf(String.format("%1$s%2$d", data, id));

            } else {
                return Long.valueOf(String.format("%1$s5", DATA_STR));
            }
        }
        return Long.valueOf(String.format("%1$s5", DATA_STR));
    }

    /**
     * 获取下次待分配的记录ID
     * <p/>
     * 0：系统删除<br/>
     * 1：用户删除<br/>
     * 2：管理员删除<br/>
     * 3：更新<br/>
     * 5：添加
     *
     * @param maxRecordOrderId 之前所记录的ID
     */
    public Long getNextUpdateId(Long maxRecordOrderId) {
        // Same scheme as getNextId, but the loop stops only on a last digit of 3. From counter 3
        // it gives 13. From 7 it steps through 8 to 12 and gives 13.
        final String DATA_STR = String.format(DATE_PATTERN, new Date());
        if (null != maxRecordOrderId && maxRecordOrderId > 999999) {
            final String OLD_DATA = String.valueOf(maxRecordOrderId);
            String data = OLD_DATA.substring(0, 6);
            if (DATA_STR.compareTo(data) == 0) {
                long id = Long.parseLong(OLD_DATA.substring(6));
                do {
                    id++;
                } while ((id % 10) != 3);
                return Long.valueOf(String.format("%1$s%2$d", data, id));

            } else {
                return Long.valueOf(String.format("%1$s3", DATA_STR));
            }
        }
        return Long.valueOf(String.format("%1$s3", DATA_STR));
    }

    /**
     * 获取下次待分配的记录ID
     * <p>
     * 0：系统删除<br/>
     * 1：用户删除<br/>
     * 2：管理员删除<br/>
     * 3：更新<br/>
     * 5：添加
     * </p>
     *
     * @param maxRecordOrderId 之前所记录的ID
     */
    public Long getNextUserDeleteId(Long maxRecordOrderId) {
        // Stops only on a last digit of 1. From counter 12 it steps 13 through 21 and gives 21. A
        // fresh day gives the prefix followed by 1.
        final String DATA_STR = String.format(DATE_PATTERN, new Date());
        if (null != maxRecordOrderId && maxRecordOrderId > 999999) {
            final String OLD_DATA = String.valueOf(maxRecordOrderId);
            String data = OLD_DATA.substring(0, 6);
            if (DATA_STR.compareTo(data) == 0) {
                long id = Long.parseLong(OLD_DATA.substring(6));
                do {
                    id++;
                } while ((id % 10) != 1);
                return Long.valueOf(String.format("%1$s%2$d", data, id));

            } else {
                return Long.valueOf(String.format("%1$s1", DATA_STR));
            }
        }
        return Long.valueOf(String.format("%1$s1", DATA_STR));
    }

    /**
     * 获取下次待分配的记录ID
     * <p>
     * 0：系统删除<br/>
     * 1：用户删除<br/>
     * 2：管理员删除<br/>
     * 3：更新<br/>
     * 5：添加
     * </p>
     *
     * @param maxRecordOrderId 之前所记录的ID
     */
    public Long getNextSystemDeleteId(Long maxRecordOrderId) {
        // Stops only on a last digit of 0. From counter 3 it gives 10. A fresh day gives the
        // prefix followed by 0.
        final String DATA_STR = String.format(DATE_PATTERN, new Date());
        if (null != maxRecordOrderId && maxRecordOrderId > 999999) {
            final String OLD_DATA = String.valueOf(maxRecordOrderId);
            String data = OLD_DATA.substring(0, 6);
            if (DATA_STR.compareTo(data) == 0) {
                long id = Long.parseLong(OLD_DATA.substring(6));
                do {
                    id++;
                } while ((id % 10) != 0);
                return Long.valueOf(String.format("%1$s%2$d", data, id));

            } else {
                return Long.valueOf(String.format("%1$s0", DATA_STR));
            }
        }
        return Long.valueOf(String.format("%1$s0", DATA_STR));
    }

    /**
     * 获取下次待分配的记录ID
     * <p>
     * 0：系统删除<br/>
     * 1：用户删除<br/>
     * 2：管理员删除<br/>
     * 3：更新<br/>
     * 5：添加
     * </p>
     *
     * @param maxRecordOrderId 之前所记录的ID
     */
    public Long getNextAdminDeleteId(Long maxRecordOrderId) {
        // Stops only on a last digit of 2. From counter 5 it gives 12. A fresh day gives the
        // prefix followed by 2.
        final String DATA_STR = String.format(DATE_PATTERN, new Date());
        if (null != maxRecordOrderId && maxRecordOrderId > 999999) {
            final String OLD_DATA = String.valueOf(maxRecordOrderId);
            String data = OLD_DATA.substring(0, 6);
            if (DATA_STR.compareTo(data) == 0) {
                long id = Long.parseLong(OLD_DATA.substring(6));
                do {
                    id++;
                } while ((id % 10) != 2);
                return Long.valueOf(String.format("%1$s%2$d", data, id));

            } else {
                return Long.valueOf(String.format("%1$s2", DATA_STR));
            }
        }
        return Long.valueOf(String.format("%1$s2", DATA_STR));
    }

    /**
     * 获取同步的本地最大订单ID，用于获取更新记录
     *
     * @param context       上下文，用于访问数据库
     * @param contentUri    数据句柄
     */
    public Long getMaxRecordOrderId(Context context, Uri contentUri) {
        // Reads only the record_order_id column, highest first. LIMIT 1 is appended to the
        // sort-order argument.
        Cursor cursor = context.getContentResolver().query(contentUri, //
                new String[]{"record_order_id"}, //
                null, //
                null, //
                "record_order_id DESC LIMIT 1");

        // An empty table returns null, which every getNext* method treats as starting fresh for
        // today.
        if (cursor.moveToFirst()) {
            long max = cursor.getLong(0);
            cursor.close();
            return max;
        }

        cursor.close();
        return null;
    }

    /**
     * 判断OrderId是否为插入/备份恢复时需要处理的
     *
     * @param recordOrderId 待判断的OrderId
     * @return true为需要处理
     */
    public boolean getIsAdd(Long recordOrderId) {
        if (null == recordOrderId) {
            return false;

        } else {
            // Last digits 5 to 9 count as adds, which is the same range where getNextId's loop
            // stops.
            long id = recordOrderId % 10;

            if (id == 5) {
                return true;
            } else if (id == 6) {
                return true;
            } else if (id == 7) {
                return true;
            } else if (id == 8) {
                return true;
            } else if (id == 9) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 判断OrderId是否为更新/同步时需要处理的
     *
     * @param recordOrderId 待判断的OrderId
     * @return true为需要处理
     */
    public boolean getIsUpdate(Long recordOrderId) {
        if (null == recordOrderId) {
            return false;

        } else {
            // Only a last digit of 3 counts, which matches getNextUpdateId.
            return recordOrderId % 10 == 3;
        }
    }

    /**
     * 判断OrderId是否为删除时需要处理的，本地做物理删除
     *
     * @param recordOrderId 待判断的OrderId
     * @return true为需要处理
     */
    public boolean getIsDelete(Long recordOrderId) {
        if (null == recordOrderId) {
            return false;

        } else {
            // Last digits 0, 1 and 2 count as deletes, matching the system, user and admin delete
            // generators. A last digit of 4 is reported by none of the three checks.
            long id = recordOrderId % 10;

            if (id == 0) {
                return true;
            } else if (id == 1) {
                return true;
            } else if (id == 2) {
                return true;
            } else {
                return false;
            }
        }
    }
}
