class SpotLayer {}
