/** SpriteCache under GameScreen's name; SpriteBank.getInstance() is the one cache. */
final class SpriteBank extends SpriteCache {}
