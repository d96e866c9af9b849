package com.aviary.android.feather.headless.moa;

import java.util.ArrayList;

/** The ordered actions of one engine request */
public class MoaActionList extends ArrayList<MoaAction> {

	private static final long serialVersionUID = 1L;
}
