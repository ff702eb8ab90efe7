/*
 * An empty class carrying no data, usable as a base for event argument types.
 */
package System

class EventArgs
