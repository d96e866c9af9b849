package com.aviary.android.feather.library.content;

/**
 * The effect that is active in the host's editor; EffectContext only returns it.
 */
public class EffectEntry {
}
