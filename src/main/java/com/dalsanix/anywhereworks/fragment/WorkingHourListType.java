package com.dalsanix.anywhereworks.fragment;

import com.dalsanix.anywhereworks.object.WorkingHourJDO;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;

/** Jackson type token for a list of working hours, as stored in the working-hours preferences. */
public final class WorkingHourListType extends TypeReference<ArrayList<WorkingHourJDO>> {
}
