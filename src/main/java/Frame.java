class Frame {}
