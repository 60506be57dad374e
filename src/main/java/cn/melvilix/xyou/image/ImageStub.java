/*
 * Declares an empty package-private class with no members.
 */
package cn.melvilix.xyou.image;

class ImageStub {
	
}
