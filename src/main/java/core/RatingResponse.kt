/*
 * The backend's answer to a call rating; the older screens only look at its status.
 */
package core

class RatingResponse
