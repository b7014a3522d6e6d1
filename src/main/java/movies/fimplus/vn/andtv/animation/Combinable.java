/*
 * Marker interface with no members, implemented by both fade animations.
 */
package movies.fimplus.vn.andtv.animation;

interface Combinable {
}
