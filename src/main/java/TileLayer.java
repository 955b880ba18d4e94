class TileLayer {}
