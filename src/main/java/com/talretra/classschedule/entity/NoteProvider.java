/*
 * Exposes the Note table through behavior inherited from SQLTableContentProvider, adding nothing.
 */
package com.talretra.classschedule.entity;

import com.xiaotian.model.provider.SQLTableContentProvider;

public final class NoteProvider extends SQLTableContentProvider<Note> {

}
