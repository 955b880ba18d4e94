class BitmapFont {}
