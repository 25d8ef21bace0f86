// Stand-in for the Facebook SDK's Sharer; nothing is ever shared, so no Result is made.
package com.facebook.share;

public interface Sharer {

	final class Result {

		private Result() {
		}

		public String getPostId() {
			return null;
		}
	}
}
