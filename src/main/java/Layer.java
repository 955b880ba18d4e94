class Layer {}
