class Screen {}
