/*
 * An empty class with no members, usable as a base or marker type.
 */
package System

class Attribute
