package com.aviary.android.feather.headless.filters;

/** A filter of the editor */
public interface IFilter {
}
