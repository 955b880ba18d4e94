class Tuning {}
