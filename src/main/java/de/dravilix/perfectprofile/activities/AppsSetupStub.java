/*
 * Declares an empty package-private class with no members.
 */
package de.dravilix.perfectprofile.activities;

class AppsSetupStub {}
