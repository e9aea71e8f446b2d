package session

/**
 * What the sessions component is built from.
 */
class SessionComponentInput
