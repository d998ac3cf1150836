package net.melvono.fusiontel.settings.social;

/**
 * Declares an empty package-private class with no fields or methods.
 */
class UnusedPlaceholder {
}
