/*
 * Lists presence channels, each with a display class name, a tuple id prefix and the set of
 * activities it accepts. isValid checks an Activity against that set: ENTERPRISE_IM accepts only
 * AVAILABLE, AWAY and OFFLINE, while PHONE and VIDEO also accept ON_THE_PHONE and OUT_OF_OFFICE.
 */
package com.jaltatia.apas.lps.api;

import java.util.HashSet;
import java.util.Set;

public enum Channel {

	ENTERPRISE_IM("Enterprise IM", "enterprise-im_",
			new Activity[] { Activity.AVAILABLE, Activity.AWAY,
					Activity.OFFLINE }),

	PHONE("Phone", "phone_", new Activity[] { Activity.AVAILABLE,
			Activity.AWAY, Activity.ON_THE_PHONE, Activity.OUT_OF_OFFICE,
			Activity.OFFLINE }),

	VIDEO("Video", "video_", new Activity[] { Activity.AVAILABLE,
			Activity.AWAY, Activity.ON_THE_PHONE, Activity.OUT_OF_OFFICE,
			Activity.OFFLINE });

	private final String className;

	private final String tupleIdPrefix;

	/**
	 * The constructor fills this once; a null array leaves it empty, and isValid then returns
	 * false for every activity.
	 */
	private final Set<Activity> validActivities = new HashSet<Activity>();

	private Channel(String className, String tupleId,
			Activity[] activityList) {
		this.className = className;
		this.tupleIdPrefix = tupleId;
		if (activityList != null) {
			for (Activity activity : activityList) {
				validActivities.add(activity);
			}
		}
	}

	/**
	 * @return the className
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * @return the tupleId
	 */
	public String getTupleId() {
		// Returns only the prefix, such as "phone_", not a complete tuple id.
		return tupleIdPrefix;
	}

	public boolean isValid(Activity activity) {
		return validActivities.contains(activity);
	}
}
