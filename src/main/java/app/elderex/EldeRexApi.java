/*
 * Wraps the sharing service's REST endpoints as static calls for shared folders, folder resources
 * and their locks, invitations, Quick Share messages, contacts, and the block and spam exclusion
 * lists. Most calls first check isSharingUnavailable, which needs a signed-in account, the team
 * sharing feature and an allowing license. Each call then builds a URL from the configured API
 * base, attaches the account's access token and treats any status of 300 or above as failure.
 * Failures are logged and turned into an empty list, null or false, except in addFolderResources
 * and the two list updates, which throw. The block and spam list calls skip the sharing check.
 */
package app.elderex;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import t3.common.account.AccountManager;
import t3.common.http.ApiResponse;
import t3.common.http.HttpClient;
import app.common.licensing.errors.LicenseException;
import app.common.licensing.state.LicenseState;
import app.resource.ConnectionModel;
import t3.sync.SharedFolderContents;
import app.resource.Message;
import app.resource.Participant;
import app.resource.ResourceDetails;
import app.resource.EldeRexInvitation;
import sharing.invitations.FolderResource;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.UrlUtils;
import app.utils.connman.ConnectionConfig;
import t3.utils.json.GsonHolder;

public class EldeRexApi {
    /**
     * Endpoint configuration whose API URL and base path prefix every request path in buildUrl.
     */
    private static final EldeRexEndpoints config = EldeRexEndpoints.INSTANCE;
    /**
     * Source of the access token attached to every request and of the authentication state.
     */
    private static final AccountManager accountManager = AccountManager.INSTANCE;
    /**
     * Shared Gson used to map invitations, folder shares and contacts, and to serialize
     * participant lists.
     */
    private static final Gson gson = GsonHolder.gson();

    /**
     * Short-circuits to true when the user is not signed in or the feature is missing, without
     * touching the license; otherwise refreshes the license state on every guarded call and
     * reports whether it is disallowed.
     */
    private static boolean isSharingUnavailable() {
        if (isAuthenticated() && AppInfo.hasFeature(AppFeature.TEAM_SHARING)) {
            LicenseState.refresh();
            return !LicenseState.isAllowed();
        }

        return true;
    }

    /**
     * Joins the base URL, base path and path by plain concatenation, so each caller's path begins
     * with '/', for example "/folder/" + id.
     */
    private static URI buildUrl(String path) {
        return UrlUtils.toUri(config.getEldeRexApiUrl() + config.getEldeRexApiBasePath() + path);
    }

    /**
     * The fresh Exception makes the warning carry the caller's stack trace next to the status code
     * and body.
     */
    private static void logErrorResponse(ApiResponse response) {
        Logger.warn(new Exception(), "Status code: {}, body: {}", response.getStatusCode(), response.getBody());
    }

    /**
     * Serializes a resource to JSON; when its details are a connection config, the JSON is built
     * while isExposed reports false and the caller's flag is then put back, so the caller's object
     * keeps its state.
     */
    private static JsonObject readJsonQuietly(FolderResource resource) {
        final ResourceDetails details = resource.getDetails();
        if (details instanceof ConnectionConfig) {
            var cc = (ConnectionConfig) details;
            var exposed = cc.isExposed();

            // serialize with the exposed flag cleared, then restore it
            cc.setExposed(false);
            var clone = resource.toJson();
            cc.setExposed(exposed);
            return clone;
        }

        // Resources without connection-config details are serialized unchanged.
        return resource.toJson();
    }

    /**
     * Returns a mutable list that is empty when sharing is unavailable or on an error status, so
     * callers cannot tell failure from having no folders.
     */
    public static List<SharedFolderContents> getSharedFolders() {
        var result = new ArrayList<SharedFolderContents>();
        if (isSharingUnavailable()) return result;

        try {
            var response = HttpClient.createDefault()
                    .get(buildUrl("/folder"))
                    .withAccessToken(accountManager.getAccessToken())
                    .execute();

            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
                return result;
            }

            // Each element is parsed on its own; if one throws, the catch falls through and the
            // folders parsed so far are returned unsorted.
            response.getBodyAsJsonArray().forEach(it ->
                    result.add(SharedFolderContents.fromJson(it.getAsJsonObject()))
            );

            // created folders have a timestamp as the 32 left bits within the id, we sort by this timestamp
            result.sort(Comparator.comparingInt(folder -> folder.sharedFolder.getId().getTimestamp()));

            return result;
        } catch (Exception e) {
            Logger.error(e);
        }

        return result;
    }

    /**
     * Null covers unavailable sharing, an error status and any exception; folderId goes into the
     * path as given.
     */
    public static SharedFolderContents getFolder(String folderId) {
        if (isSharingUnavailable()) return null;

        try {
            var response = HttpClient.createDefault()
                    .get(buildUrl("/folder/" + folderId))
                    .withAccessToken(accountManager.getAccessToken())
                    .execute();

            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
                return null;
            }

            return SharedFolderContents.fromJson(response.getBodyAsJsonObject());
        } catch (Exception e) {
            Logger.error(e);
        }

        return null;
    }

    /**
     * Only a thrown exception reaches onFinished; unavailable sharing or an error status returns
     * null without calling it, and a success does not call it either.
     */
    public static SharedFolderContents createFolder(String name, Consumer<Exception> onFinished) {
        if (isSharingUnavailable()) return null;

        final var body = new JsonObject();
        body.addProperty("name", name);

        try {
            var response = HttpClient.createDefault()
                    .postJson(buildUrl("/folder"), body)
                    .withAccessToken(accountManager.getAccessToken())
                    .execute();

            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
                return null;
            }

            return SharedFolderContents.fromJson(response.getBodyAsJsonObject());
        } catch (Exception e) {
            Logger.error(e);
            onFinished.accept(e);
        }

        return null;
    }

    /**
     * Sends a PATCH carrying only the new name and returns the folder as the server reports it
     * afterwards, or null on any failure.
     */
    public static SharedFolderContents renameFolder(String folderId, String newName) {
        if (isSharingUnavailable()) return null;

        final var body = new JsonObject();
        body.addProperty("name", newName);

        try {
            var response = HttpClient.createDefault()
                    .patchJson(buildUrl("/folder/" + folderId), body)
                    .withAccessToken(accountManager.getAccessToken())
                    .execute();

            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
                return null;
            }

            return SharedFolderContents.fromJson(response.getBodyAsJsonObject());
        } catch (Exception e) {
            Logger.error(e);
        }

        return null;
    }

    /**
     * True only for a status below 300; an error status is logged and yields false, as does an
     * exception.
     */
    public static boolean deleteFolder(String folderId) {
        if (isSharingUnavailable()) return false;

        try {
            var response = HttpClient.createDefault()
                    .delete(buildUrl("/folder/" + folderId))
                    .withAccessToken(accountManager.getAccessToken())
                    .execute();

            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
            }

            return response.getStatusCode() < 300;
        } catch (Exception e) {
            Logger.error(e);
        }

        return false;
    }

    /**
     * POST with no body to the folder's unsubscribe path; same success rule as deleteFolder.
     */
    public static boolean unsubscribeFolder(String folderId) {
        if (isSharingUnavailable()) return false;

        try {
            var response = HttpClient.createDefault()
                    .post(buildUrl("/folder/" + folderId + "/unsubscribe"))
                    .withAccessToken(accountManager.getAccessToken())
                    .execute();

            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
            }

            return response.getStatusCode() < 300;
        } catch (Exception e) {
            Logger.error(e);
        }

        return false;
    }

    /**
     * Same empty-list-on-failure contract as getSharedFolders, but each invitation is mapped by
     * Gson and the list is sorted by its id's timestamp.
     */
    public static List<EldeRexInvitation> getInvitations() {
        var result = new ArrayList<EldeRexInvitation>();
        if (isSharingUnavailable()) return result;

        try {
            var response = HttpClient.createDefault()
                    .get(buildUrl("/invitation"))
                    .withAccessToken(accountManager.getAccessToken())
                    .execute();

            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
                return result;
            }

            response.getBodyAsJsonArray().forEach(it ->
                    result.add(gson.fromJson(it, EldeRexInvitation.class))
            );

            // ids carry their creation timestamp in the 32 left bits, we sort by this timestamp
            result.sort(Comparator.comparingInt(folder -> folder.getId().getTimestamp()));

            return result;
        } catch (Exception e) {
            Logger.error(e);
        }

        return result;
    }

    /**
     * Maps the body with Gson; null on unavailable sharing, error status or exception.
     */
    public static EldeRexInvitation getInvitation(String invitationId) {
        if (isSharingUnavailable()) return null;

        try {
            var response = HttpClient.createDefault()
                    .get(buildUrl("/invitation/" + invitationId))
                    .withAccessToken(accountManager.getAccessToken())
                    .execute();

            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
                return null;
            }

            return gson.fromJson(response.getBodyAsJsonObject(), EldeRexInvitation.class);
        } catch (Exception e) {
            Logger.error(e);
        }

        return null;
    }

    /**
     * Returns an empty list without a request when no ids are given or sharing is unavailable, but
     * null on an error status or exception, so callers must handle both. Duplicates are removed
     * and only the first 100 distinct ids are sent: with 150 distinct ids, the last 50 are never
     * sent and are absent from the result. The result holds only the ids the server lists as
     * successfullyApplied.
     */
    public static List<String> acceptInvitations(List<String> invitationIds) {
        if (invitationIds.isEmpty() || isSharingUnavailable()) return Collections.emptyList();

        try {
            var body = new JsonArray();
            invitationIds.stream()
                    .distinct()
                    .limit(100)
                    .forEach(body::add);

            var response = HttpClient.createDefault()
                    .postJson(buildUrl("/invitation/accept"), body)
                    .withAccessToken(accountManager.getAccessToken())
                    .execute();

            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
                return null;
            }

            var json = response.getBodyAsJsonObject();
            var result = new ArrayList<String>();
            // If the response lacks successfullyApplied, Gson returns null here and the resulting
            // NullPointerException lands in the catch, so the method returns null.
            json.getAsJsonArray("successfullyApplied").forEach(it -> result.add(it.getAsString()));

            return result;
        } catch (Exception e) {
            Logger.error(e);
        }

        return null;
    }

    /**
     * Same contract as acceptInvitations, including the dedupe and 100-id cap, against the decline
     * endpoint.
     */
    public static List<String> declineInvitations(List<String> invitationIds) {
        if (invitationIds.isEmpty() || isSharingUnavailable()) return Collections.emptyList();

        try {
            var body = new JsonArray();
            invitationIds.stream()
                    .distinct()
                    .limit(100)
                    .forEach(body::add);

            var response = HttpClient.createDefault()
                    .postJson(buildUrl("/invitation/decline"), body)
                    .withAccessToken(accountManager.getAccessToken())
                    .execute();

            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
                return null;
            }

            var json = response.getBodyAsJsonObject();
            var result = new ArrayList<String>();
            json.getAsJsonArray("successfullyApplied").forEach(it -> result.add(it.getAsString()));

            return result;
        } catch (Exception e) {
            Logger.error(e);
        }

        return null;
    }

    /**
     * Each share is mapped with Gson; an error status gives an empty list, and an exception midway
     * returns the shares read so far.
     */
    public static List<FolderShare> getFolderShares(String folderId) {
        var result = new ArrayList<FolderShare>();
        if (isSharingUnavailable()) return result;

        try {
            var response = HttpClient.createDefault()
                    .get(buildUrl("/folder/" + folderId + "/shared"))
                    .withAccessToken(accountManager.getAccessToken())
                    .execute();

            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
                return result;
            }

            response.getBodyAsJsonArray().forEach(it -> {
                var participant = gson.fromJson(it, FolderShare.class);
                result.add(participant);
            });

            return result;
        } catch (Exception e) {
            Logger.error(e);
        }

        return result;
    }

    /**
     * Unlike the other calls, it returns the response even for an error status, so the caller must
     * check the code itself. Null means unavailable sharing or an exception, and only the
     * exception also reaches onFinished. The participants are turned into a JSON string with the
     * shared Gson and sent with PUT.
     */
    public static ApiResponse shareFolder(String folderId, List<Participant> participants, Consumer<Exception> onFinished) {
        if (isSharingUnavailable()) return null;

        try {
            var response = HttpClient.createDefault()
                    .putJson(
                            buildUrl("/folder/" + folderId + "/shared"),
                            gson.toJson(participants)
                    )
                    .withAccessToken(accountManager.getAccessToken())
                    .execute();

            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
            }

            return response;
        } catch (Exception e) {
            Logger.error(e);
            onFinished.accept(e);
        }

        return null;
    }

    /**
     * The folderId is passed to ConnectionModel.fromJson along with the body; null on any failure.
     */
    public static ConnectionModel getFolderResource(String folderId, String resourceId) {
        if (isSharingUnavailable()) return null;

        try {
            var response = HttpClient.createDefault()
                    .get(buildUrl("/folder/" + folderId + "/resource/" + resourceId))
                    .withAccessToken(accountManager.getAccessToken())
                    .execute();

            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
                return null;
            }

            return ConnectionModel.fromJson(folderId, response.getBodyAsJsonObject());
        } catch (Exception e) {
            Logger.error(e);
        }

        return null;
    }

    /**
     * Failures are thrown here rather than folded: an error status becomes an Exception whose
     * message is the response body, and request exceptions propagate; only unavailable sharing
     * returns null. Each resource is serialized through readJsonQuietly, and the result is read
     * from the response's created array.
     */
    public static List<ConnectionModel> addFolderResources(String folderId, List<FolderResource> resources) throws Exception  {
        if (isSharingUnavailable()) return null;

        var body = new JsonArray();
        resources.stream().map(EldeRexApi::readJsonQuietly).forEach(body::add);

        var response = HttpClient.createDefault()
                .postJson(buildUrl("/folder/" + folderId + "/resource"), body)
                .withAccessToken(accountManager.getAccessToken())
                .execute();

        if (response.getStatusCode() >= 300) {
            logErrorResponse(response);
            throw new Exception(response.getBody());
        }

        var result = new ArrayList<ConnectionModel>();
        response.getBodyAsJsonObject().getAsJsonArray("created").forEach(it -> {
            result.add(ConnectionModel.fromJson(folderId, it.getAsJsonObject()));
        });

        return result;
    }

    /**
     * Sends the whole model, serialized by readJsonQuietly, as a PATCH to the resource's own id
     * and returns the server's version, or null on failure.
     */
    public static ConnectionModel updateFolderResource(String folderId, ConnectionModel connectionModel) {
        if (isSharingUnavailable()) return null;

        try {
            final var body = readJsonQuietly(connectionModel);

            var response = HttpClient.createDefault()
                    .patchJson(buildUrl("/folder/" + folderId + "/resource/" + connectionModel.getId()), body)
                    .withAccessToken(accountManager.getAccessToken())
                    .execute();

            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
                return null;
            }

            return ConnectionModel.fromJson(folderId, response.getBodyAsJsonObject());
        } catch (Exception e) {
            Logger.error(e);
        }

        return null;
    }

    /**
     * Ids are sent in the given order with no dedupe or size cap; true only for a status below
     * 300.
     */
    public static boolean removeFolderResources(String folderId, List<String> resourceIds) {
        if (isSharingUnavailable()) return false;

        try {
            final var rmIds = new JsonArray();
            resourceIds.forEach(rmIds::add);

            var response = HttpClient.createDefault()
                    .postJson(buildUrl("/folder/" + folderId + "/deleteResources"), rmIds)
                    .withAccessToken(accountManager.getAccessToken())
                    .execute();

            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
            }

            return response.getStatusCode() < 300;
        } catch (Exception e) {
            Logger.error(e);
        }

        return false;
    }

    /**
     * POST with no body to the resource's lock path; any refusal surfaces only as false plus a
     * logged warning.
     */
    public static boolean lockResource(String folderId, String resourceId) {
        if (isSharingUnavailable()) return false;

        try {
            var response = HttpClient.createDefault()
                    .post(buildUrl("/folder/" + folderId + "/resource/" + resourceId + "/lock"))
                    .withAccessToken(accountManager.getAccessToken())
                    .execute();

            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
            }

            return response.getStatusCode() < 300;
        } catch (Exception e) {
            Logger.error(e);
        }

        return false;
    }

    /**
     * Counterpart of lockResource on the release path, with the same success rule.
     */
    public static boolean releaseResource(String folderId, String resourceId) {
        if (isSharingUnavailable()) return false;

        try {
            var response = HttpClient.createDefault()
                    .post(buildUrl("/folder/" + folderId + "/resource/" + resourceId + "/release"))
                    .withAccessToken(accountManager.getAccessToken())
                    .execute();

            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
            }

            return response.getStatusCode() < 300;
        } catch (Exception e) {
            Logger.error(e);
        }

        return false;
    }

    /**
     * Same contract as getSharedFolders: empty list on unavailable sharing or an error status,
     * partial and unsorted list on a parse exception, otherwise sorted by id timestamp.
     */
    public static List<Message> getQuickShares() {
        var result = new ArrayList<Message>();
        if (isSharingUnavailable()) return result;

        try {
            var response = HttpClient.createDefault()
                    .get(buildUrl("/quickShare"))
                    .withAccessToken(accountManager.getAccessToken())
                    .execute();

            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
                return result;
            }

            response.getBodyAsJsonArray().forEach(it ->
                    result.add(Message.fromJson(it.getAsJsonObject()))
            );

            // ids carry their creation timestamp in the 32 left bits, we sort by this timestamp
            result.sort(Comparator.comparingInt(folder -> folder.getId().getTimestamp()));

            return result;
        } catch (Exception e) {
            Logger.error(e);
        }

        return result;
    }

    /**
     * The Quick Share requests among those of {@link #getQuickShares()} that have one of the ids.
     */
    public static List<Message> getQuickShares(List<String> ids) {
        // Fetches the full list and filters locally, so it costs one full request and inherits
        // that call's empty-list-on-failure behavior.
        var result = getQuickShares();
        // Matching compares the id's lowercase hex string using ids.contains, so ids must be given
        // in that form; messages without an id are dropped.
        result.removeIf(it -> it.getId() == null || !ids.contains(it.getId().toHexString()));
        return result;
    }

    /**
     * The message is serialized through readJsonQuietly; true only when the status is below 300,
     * false on any other outcome.
     */
    public static boolean createQuickShare(Message dto) {
        if (isSharingUnavailable()) return false;

        try {
            var response = HttpClient.createDefault()
                    .postJson(buildUrl("/quickShare"), readJsonQuietly(dto))
                    .withAccessToken(accountManager.getAccessToken())
                    .execute();

            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
                return false;
            }

            return true;
        } catch (Exception e) {
            Logger.error(e);
        }

        return false;
    }

    /**
     * GET on the message's preview path; returns the parsed message, or null on any failure.
     */
    public static Message previewQuickShare(String id) {
        if (isSharingUnavailable()) return null;

        try {
            var response = HttpClient.createDefault()
                    .get(buildUrl("/quickShare/" + id + "/preview"))
                    .withAccessToken(accountManager.getAccessToken())
                    .execute();

            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
                return null;
            }

            return Message.fromJson(response.getBodyAsJsonObject());
        } catch (Exception e) {
            Logger.error(e);
        }

        return null;
    }

    /**
     * POST with no body on the accept path; returns the message parsed from the response, or null
     * on any failure.
     */
    public static Message acceptQuickShare(String id) {
        if (isSharingUnavailable()) return null;

        try {
            var response = HttpClient.createDefault()
                    .post(buildUrl("/quickShare/" + id + "/accept"))
                    .withAccessToken(accountManager.getAccessToken())
                    .execute();

            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
                return null;
            }

            return Message.fromJson(response.getBodyAsJsonObject());
        } catch (Exception e) {
            Logger.error(e);
        }

        return null;
    }

    /**
     * Same contract as acceptInvitations: empty list for no ids or unavailable sharing, null on
     * failure, at most 100 distinct ids sent, result taken from successfullyApplied.
     */
    public static List<String> rejectQuickShares(List<String> ids) {
        if (ids.isEmpty() | isSharingUnavailable()) return Collections.emptyList();

        try {
            var body = new JsonArray();
            ids.stream()
                    .distinct()
                    .limit(100)
                    .forEach(body::add);

            var response = HttpClient.createDefault()
                    .postJson(buildUrl("/quickShare/reject"), body)
                    .withAccessToken(accountManager.getAccessToken())
                    .execute();

            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
                return null;
            }

            var json = response.getBodyAsJsonObject();
            var result = new ArrayList<String>();
            json.getAsJsonArray("successfullyApplied").forEach(it -> result.add(it.getAsString()));

            return result;
        } catch (Exception e) {
            Logger.error(e);
        }

        return null;
    }

    /**
     * The return sits after the try, so an exception midway returns the contacts parsed so far
     * rather than null.
     */
    public static List<Contact> getContacts() {
        var result = new ArrayList<Contact>();
        if (isSharingUnavailable()) return result;

        try {
            var response = HttpClient.createDefault()
                    .get(buildUrl("/contactList"))
                    .withAccessToken(accountManager.getAccessToken())
                    .execute();

            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
                return result;
            }

            response.getBodyAsJsonArray().forEach(it -> {
                result.add(gson.fromJson(it, Contact.class));
            });
        } catch (Exception e) {
            Logger.error(e);
        }

        return result;
    }

    /**
     * Not guarded by isSharingUnavailable. Returns each entry's content string in server order, or
     * null on an error status or exception, including an element without a content field.
     */
    public static List<String> getBlockList() {
        try {
            var response = HttpClient.createDefault()
                    .get(buildUrl("/blockList"))
                    .withAccessToken(accountManager.getAccessToken())
                    .execute();

            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
                return null;
            }

            var result = new ArrayList<String>();
            response.getBodyAsJsonArray().forEach(it -> {
                var content = it.getAsJsonObject().get("content").getAsString();
                result.add(content);
            });

            return result;

        } catch (Exception e) {
            Logger.error(e);
        }

        return null;
    }

    /**
     * Wraps each entry as an object with a content field, the same shape getBlockList reads, and
     * sends the whole list with PUT. An error status is thrown as an ApiException built from the
     * body, and the declared IO and license exceptions propagate. Not guarded by
     * isSharingUnavailable.
     */
    public static void updateBlockList(List<String> entries) throws IOException, LicenseException, ApiException {
        var body = new JsonArray();
        entries.forEach(entry -> {
            var obj = new JsonObject();
            obj.addProperty("content", entry);
            body.add(obj);
        });


        var response = HttpClient.createDefault()
                .putJson(buildUrl("/blockList"), body)
                .withAccessToken(accountManager.getAccessToken())
                .execute();

        if (response.getStatusCode() >= 300) {
            logErrorResponse(response);
            throw ApiException.fromJson(response.getBody());
        }
    }

    /**
     * Same shape and contract as getBlockList, for the spam exclusion list.
     */
    public static List<String> getSpamExclusionList() {
        try {
            var response = HttpClient.createDefault()
                    .get(buildUrl("/spamExclusionList"))
                    .withAccessToken(accountManager.getAccessToken())
                    .execute();

            if (response.getStatusCode() >= 300) {
                logErrorResponse(response);
                return null;
            }

            var result = new ArrayList<String>();
            response.getBodyAsJsonArray().forEach(it -> {
                var content = it.getAsJsonObject().get("content").getAsString();
                result.add(content);
            });

            return result;

        } catch (Exception e) {
            Logger.error(e);
        }

        return null;
    }

    /**
     * Mirrors updateBlockList for the spam exclusion list, with the same content-object shape and
     * the same exceptions.
     */
    public static void updateSpamExclusionList(List<String> entries) throws IOException, LicenseException, ApiException {
        var body = new JsonArray();

        entries.forEach(entry -> {
            var obj = new JsonObject();
            obj.addProperty("content", entry);
            body.add(obj);
        });


        var response = HttpClient.createDefault()
                .putJson(buildUrl("/spamExclusionList"), body)
                .withAccessToken(accountManager.getAccessToken())
                .execute();

        if (response.getStatusCode() >= 300) {
            logErrorResponse(response);
            throw ApiException.fromJson(response.getBody());
        }
    }

    /**
     * Delegates to the account manager; it is also the first condition checked in
     * isSharingUnavailable.
     */
    public static boolean isAuthenticated() {
        return accountManager.isAuthenticated();
    }
}
