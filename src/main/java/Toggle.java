class Toggle {
    boolean enabled;
    int x, y, frame, direction, damage;

    public void setState(boolean enabled, int x, int y, int frame, int direction, int damage) {
        this.enabled = enabled;
        // When disabled, the earlier position, frame, direction and damage are kept.
        if (this.enabled) {
            this.x = x;
            this.y = y;
            this.frame = frame;
            this.direction = direction;
            this.damage = damage;
        }
    }
}
