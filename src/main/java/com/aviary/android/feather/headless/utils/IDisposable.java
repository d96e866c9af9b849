/*
 * Declares one method, dispose, taking no arguments and returning nothing.
 */
package com.aviary.android.feather.headless.utils;

public interface IDisposable {

	void dispose();
}
