package uk.co.ribot.easyadapter;

/**
 * Stand-in for EasyAdapter's PositionInfo (uk.co.ribot:easyadapter), of which the app reads nothing.
 */
public class PositionInfo {
}
