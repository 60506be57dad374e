/*
 * Empty public class used as ImageCallback's target parameter type.
 */
package cn.melvilix.xyou.image;

public class ImageTarget {
	
}
