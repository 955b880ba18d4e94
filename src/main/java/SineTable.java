class SineTable {}
