/*
 * Builds and stores the afternoon block of a timetable: an Afternoon is a named Title whose
 * sequence list holds its periods. The nested AfternoonMap turns an Afternoon into a JSON string
 * and back, for any code that takes a Mapper. The two createDefault factories fill the list
 * according to schedule type, and the second also seeds each visible period from the same position
 * in another Afternoon's list.
 */
package com.talretra.classschedule.entity;

import com.talretra.classschedule.common.AppLog;
import com.talretra.classschedule.common.DeviceUtil;
import com.xiaotian.prefs.text.Mapper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下午
 */
public class Afternoon extends Title {

	static public class AfternoonMap implements Mapper<Afternoon> {

		@Override
		public String formatValue(Afternoon value) {
			if (value == null) {
				return null;
			}
			JSONObject jsonObject = new JSONObject();
			try {
				// putOpt skips null values, so a null field leaves no key at all, and parseValue
				// then falls back to its default for that field.
				jsonObject.putOpt("hidden", value.hidden);
				jsonObject.putOpt("hiddenText", value.hiddenText);
				jsonObject.putOpt("name", value.name);
				jsonObject.putOpt("colorText", value.colorText);
				jsonObject.putOpt("colorBackground",
						value.colorBackground);
				jsonObject.putOpt("applyToClass", value.applyToClass);
				jsonObject.putOpt(
						"sequence",
						DeviceUtil.toJsonArray(value.sequence,
								new Sequence.SequenceMap()));
			} catch (JSONException e) {
				AppLog.logException(e);
			}
			// A JSONException part-way through is only logged, so the returned string may lack the
			// keys after the one that failed.
			return jsonObject.toString();
		}

		@Override
		public Afternoon parseValue(String text) {
			try {
				JSONObject jsonObject = new JSONObject(text);
				Afternoon afternoon = new Afternoon();
				// Absent keys give these defaults: not hidden, no name, DEFAULT_COLOR_TEXT for the
				// text colour, -1 for the background, and not applied to classes.
				afternoon.hidden = jsonObject.optBoolean("hidden", false);
				afternoon.hiddenText = jsonObject.optBoolean("hiddenText",
						false);
				afternoon.name = jsonObject.optString("name", null);
				afternoon.colorText = jsonObject.optInt("colorText",
						DEFAULT_COLOR_TEXT);
				afternoon.colorBackground = jsonObject.optInt("colorBackground",
						-1);
				afternoon.applyToClass = jsonObject.optBoolean("applyToClass",
						false);
				// optString hands back the stored sequence value as text, and fromJsonArray reads
				// that text with the same SequenceMap used when writing.
				afternoon.sequence = DeviceUtil.fromJsonArray(
						jsonObject.optString("sequence", null),
						new Sequence.SequenceMap());
				return afternoon;
			} catch (JSONException e) {
				AppLog.logException(e);
			}
			// Text that is not a JSON object ends here with null, so callers must handle a null
			// Afternoon.
			return null;
		}
	}

	public Afternoon() {
	}

	public Afternoon(String name) {
		this.name = name;
	}

	/**
	 * Each known type yields five entries. PRIMARY has three named periods plus the hidden one
	 * twice, MIDDLE and UNIVERSITY have four plus one hidden, and CUSTOM has five named ones with
	 * none hidden. Any other type gets an empty list.
	 */
	static public Afternoon createDefault(SchedulesType type) {
		Afternoon afternoon = new Afternoon("下午");
		afternoon.sequence = new ArrayList<>();
		Sequence hiddenSequence;
		switch (type) {
		case PRIMARY:
			hiddenSequence = new Sequence();
			hiddenSequence.hidden = true;
			afternoon.sequence.add(new Sequence("第一节"));
			afternoon.sequence.add(new Sequence("第二节"));
			afternoon.sequence.add(new Sequence("第三节"));
			// First hidden slot. The same hiddenSequence object is added again after the switch, so the
			// list holds it twice.
			afternoon.sequence.add(hiddenSequence);
			break;
		case MIDDLE:
		case UNIVERSITY:
			hiddenSequence = new Sequence();
			hiddenSequence.hidden = true;
			afternoon.sequence.add(new Sequence("第五节"));
			afternoon.sequence.add(new Sequence("第六节"));
			afternoon.sequence.add(new Sequence("第七节"));
			afternoon.sequence.add(new Sequence("第八节"));
			break;
		case CUSTOM:
			afternoon.sequence.add(new Sequence("第九节"));
			afternoon.sequence.add(new Sequence("第十节"));
			afternoon.sequence.add(new Sequence("十一节"));
			afternoon.sequence.add(new Sequence("十二节"));
			afternoon.sequence.add(new Sequence("十三节"));
			return afternoon;
		default:
			return afternoon;
		}
		// Reached only from PRIMARY, MIDDLE and UNIVERSITY, the branches that assign hiddenSequence.
		afternoon.sequence.add(hiddenSequence);
		return afternoon;
	}

	/**
	 * defValue and its sequence must be non-null and hold at least as many entries as the type has
	 * visible periods: 3 for PRIMARY, 4 for MIDDLE and UNIVERSITY, 5 for CUSTOM. Otherwise get
	 * throws.
	 */
	static public Afternoon createDefault(SchedulesType type, Afternoon defValue) {
		Afternoon afternoon = new Afternoon("下午");
		afternoon.sequence = new ArrayList<>();
		Sequence hiddenSequence;
		switch (type) {
		case PRIMARY:
			hiddenSequence = new Sequence();
			hiddenSequence.hidden = true;
			afternoon.sequence.add(new Sequence("第一节", defValue.sequence.get(0)));
			afternoon.sequence.add(new Sequence("第二节", defValue.sequence.get(1)));
			afternoon.sequence.add(new Sequence("第三节", defValue.sequence.get(2)));
			// As in the one-argument factory, this hidden entry is added again after the switch;
			// hidden entries copy nothing from defValue.
			afternoon.sequence.add(hiddenSequence);
			break;
		case MIDDLE:
		case UNIVERSITY:
			hiddenSequence = new Sequence();
			hiddenSequence.hidden = true;
			afternoon.sequence.add(new Sequence("第五节", defValue.sequence.get(0)));
			afternoon.sequence.add(new Sequence("第六节", defValue.sequence.get(1)));
			afternoon.sequence.add(new Sequence("第七节", defValue.sequence.get(2)));
			afternoon.sequence.add(new Sequence("第八节", defValue.sequence.get(3)));
			break;
		case CUSTOM:
			afternoon.sequence.add(new Sequence("第九节", defValue.sequence.get(0)));
			afternoon.sequence.add(new Sequence("第十节", defValue.sequence.get(1)));
			afternoon.sequence.add(new Sequence("第十一节", defValue.sequence.get(2)));
			afternoon.sequence.add(new Sequence("第十二节", defValue.sequence.get(3)));
			afternoon.sequence.add(new Sequence("第十三节", defValue.sequence.get(4)));
			return afternoon;
		default:
			return afternoon;
		}
		afternoon.sequence.add(hiddenSequence);
		return afternoon;
	}
}
