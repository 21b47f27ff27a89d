/*
 * Declares an empty package-private class with no fields or methods.
 */
package de.dravilix.perfectprofile.activities;

class MultipleWidgetStub {}
