package com.aviary.android.feather.library.services.drag;

/**
 * The host's drag layer; EffectContext only returns it.
 */
public class DragLayer {
}
