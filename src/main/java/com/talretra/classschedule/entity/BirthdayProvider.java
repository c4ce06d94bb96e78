/*
 * Publishes Birthday records as a content provider, with every operation inherited from
 * SQLTableContentProvider.
 */
package com.talretra.classschedule.entity;

import com.xiaotian.model.provider.SQLTableContentProvider;

public final class BirthdayProvider extends
        SQLTableContentProvider<Birthday> {

}
