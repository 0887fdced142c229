class Toggle {
    boolean enabled;
    int base, posX, posY, stepX, stepY;

    public void setState(boolean enabled, int color, int posX, int posY, int stepX, int stepY) {
        this.enabled = enabled;
        // When disabled, the earlier base, position and step values are kept.
        if (this.enabled) {
            this.base = color;
            this.posX = posX;
            this.posY = posY;
            this.stepX = stepX;
            this.stepY = stepY;
        }
    }
}
