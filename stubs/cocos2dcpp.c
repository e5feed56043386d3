/* Stand-in for cocos2d-x's native game library libcocos2dcpp: empty, so that
 * System.loadLibrary("cocos2dcpp") loads. The engine itself is not rebuilt. */
