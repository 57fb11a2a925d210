package standins;

import de.bwaldvogel.mongo.MongoServer;

/**
 * Stand-in for a MongoDB server, for running the program by hand on a machine that has none: an
 * in-memory server (mongo-java-server) that speaks MongoDB's wire protocol, bound to 127.0.0.1
 * on the port given as the first argument (27017 when none is given). Its data lives only as long
 * as the process. {@link CommandBackend} answers the commands that the server itself lacks (users
 * and roles, mapReduce, collMod, explain, views, ...).
 */
public final class LocalMongoServer {

    private LocalMongoServer() {
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", port);
        System.out.println("In-memory MongoDB stand-in listening on 127.0.0.1:" + port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::shutdownNow));
        Thread.currentThread().join();
    }
}
