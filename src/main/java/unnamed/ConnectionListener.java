package unnamed;

public interface ConnectionListener extends GameHost {
}
