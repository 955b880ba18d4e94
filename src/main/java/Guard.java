class Guard {}
