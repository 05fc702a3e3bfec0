/*
 * Holds an integer resource id constant in a nested class, and neither class can be instantiated.
 */
package ru.syleno.wrappers.ffmpeg;

public final class ResourceIds {
	private ResourceIds() {
	}
	
	public static final class string {
		private string() {
		}
		
		public static final int app_name = 0x7f12001c;
	}
}
