var game = 1;
