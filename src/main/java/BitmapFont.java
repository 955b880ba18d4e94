/** Screen under the name GameScreen uses. */
class BitmapFont extends Screen {}
