package com.kd.arsHelpers;

import com.bmc.arsys.api.ARException;
import com.bmc.arsys.api.ARServerUser;
import com.bmc.arsys.api.GroupInfo;
import com.kd.arsHelpers.utils.StringUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Wraps an ARServerUser and answers user and group questions for the impersonated user, or for the
 * login user when nobody is impersonated. Group lookups are cached on this object.
 */
public class HelperContext {
    private static final Logger logger = Logger.getLogger("com.kd.kineticSurvey");

    private static final String defaultLocale = "EN";

    /**
     * An ARServerUser object which could be an internal context which was
     * passed in, or is constructed by a HelperContext constructor.
     */
    private ARServerUser context = null;
    private int tzOffset = 0;
    
    /**
     * Every group on the server, keyed by group id as a decimal string. It is loaded on first use
     * and never cleared, even when the impersonated user changes.
     */
    private TreeMap<String, GroupInfo> allGroups;
    /**
     * Groups of the current user, keyed like allGroups. They are cleared only by
     * setImpersonatedUser(String) when the name changes; setContext leaves them as they are.
     */
    private TreeMap<String, GroupInfo> myGroups;
    /**
     * Null means not yet computed. It is reset together with myGroups.
     */
    private Boolean isImpersonatedUserAnAdministrator = null;

    public HelperContext(ARServerUser context){
        this.context = context;
    }
    /**
     * HelperContext class that wraps the Remedy API, and allows overriding
     * an impersonated user.
     *
     * @param userName The user for whom to create the context
     * @param password The users' password
     * @param serverName the name of the AR server to connect to.
     * @param tcp To which tcp port on the server should we connect?
     * @param rpc On which port, if any, to create a private RPC queue.
     * @throws ARException
     */
    public HelperContext(String userName, String password, String serverName, int tcp, int rpc) throws ARException {
        this(userName, password, serverName, tcp, rpc, null);
    }
    
    /**
     * HelperContext class that wraps the Remedy API, and allows overriding an impersonated user.
     * 
     * @param username The user for whom to create the context
     * @param password The users' password
     * @param server The name of the AR server to connect to.
     * @param tcp To which tcp port on the server should we connect?
     * @param rpc On which port, if any, to create a private RPC queue.
     * @param clientType The client type to use.  If null, the client type
     * of the new context is left unchanged.
     * @throws ARException
     */
    public HelperContext(String username, String password, String server, int tcp, int rpc, Integer clientType) 
    throws ARException {
        this.context = new ARServerUser();
        this.context.setUser(username);
        this.context.setPassword(password);
        this.context.setServer(server);
        this.context.setPort(tcp);
        this.context.setLocale(defaultLocale);

        // A value of 0 means no private RPC queue is requested.
        if (rpc != 0) {
            this.context.usePrivateRpcQueue(rpc);
        }

        if (clientType != null) {
            this.context.setClientType(clientType);
        }
    }

    /**
     * Return the underlying ARServerUser context.
     * @return ARServerUser
     */
    public ARServerUser getContext(){
        return this.context;
    }

    /**
     * Assigns a ARServerUser context as the HelperContext's context.
     * @param context
     */
    public void setContext(ARServerUser context) {
        this.context = context;
    }

    /**
     * Returns the time zone offset stored in this helper context.
     */
    public int getTimezoneOffset() {
        return this.tzOffset;
    }

    public void setTimezoneOffset(int tzOffset) {
        this.tzOffset = tzOffset;
    }

    /**
     * Returns the authentication string from the underlying ARServerUser context assigned
     * to this helper context.
     */
    public String getAuthentication() {
        // A null authentication string is returned as "".
        return this.context.getAuthentication() == null ? "" : this.context.getAuthentication();
    }

    /**
     * Sets the authentication string used to login to the based ARServerUser context.
     */
    public void setAuthentication(String authentication) {
        this.context.setAuthentication(authentication);
    }

    public int getClientType() {
        return this.context.getClientType();
    }
    
    public void setClientType(int clientType) {
        this.context.setClientType(clientType);
    }

    /**
     * Returns the impersonated user for the current context.
     */
    public String getImpersonatedUser() {
        return this.context.getImpersonatedUser();
    }

    /**
     * Returns the password used to login to the based ARServerUser context.  If
     * the user is being impersonated, an empty string is returned.  If the password
     * is null, that null value is returned.
     */
    public String getPassword() {
        // When impersonating, the login user's password is never exposed through this getter.
        return this.isImpersonating() ? "" : this.context.getPassword();
    }

    public int getRpcPort() {
        return this.context.getServerRpcQueueNumber();
    }

    public String getServerName() {
        return this.context.getServer();
    }

    public int getTcpPort() {
        return this.context.getPort();
    }

    /**
     * Returns the impersonated user if one exists, otherwise it returns the name
     * of the currently logged in user.
     */
    public String getUserName() {
        return this.isImpersonating() ? this.context.getImpersonatedUser() : this.context.getUser();
    }

    public boolean isAdminUser(){
        boolean isAdministrator = false;
        try {
            // Only when impersonating someone other than the login user is admin status derived
            // from that user's groups. Otherwise the server is asked about the login user.
            if (this.isImpersonating() && StringUtils.equals(this.context.getUser(), this.context.getImpersonatedUser()) == false){
                if (isImpersonatedUserAnAdministrator == null){
                    // This is set to false before the lookup. If getMyGroupsMap throws, false
                    // stays cached, so later calls return false without retrying until the
                    // impersonated user changes.
                    this.isImpersonatedUserAnAdministrator = false;
                    Map<String, GroupInfo> groupsMap = this.getMyGroupsMap();
                    for (GroupInfo group : groupsMap.values()){
                        // Group id 1 is what marks the impersonated user as an administrator here.
                        if (group.getId() == 1){
                            this.isImpersonatedUserAnAdministrator = true;
                            break;
                        }
                    }
                }
                isAdministrator = this.isImpersonatedUserAnAdministrator;
            } else {
                isAdministrator = this.context.isAdministrator();
            }
        } catch (ARException e) {
            // On a server error this method returns false rather than throwing.
            logger.warn("There was a problem checking if the HelperContext is an Administrator.", e);
        }
        
        return isAdministrator;
    }

    public boolean isImpersonating() {
        // A null or empty impersonated user both mean not impersonating.
        return this.getImpersonatedUser() != null && this.getImpersonatedUser().length() > 0;
    }

    /**
     * Sets the userName as the impersonated user.  This requires the underlying ARServerUser context
     * password to have the correct rights to impersonate users.
     * @param userName The user for which we would like to impersonate.
     */
    public void setImpersonatedUser(String userName) throws ARException {
        // The caches are dropped only when the name actually changes, so setting the same user
        // again keeps them.
        if (!StringUtils.equals(userName, this.context.getImpersonatedUser())){
            this.isImpersonatedUserAnAdministrator = null;
            this.myGroups = null;
        }
        
        this.context.setImpersonatedUser(userName);
    }

    /**
     * Using existing connection info in the ARServerUser context, sets the userName as the
     * impersonated user.  This requires the underlying ARServerUser context to have the correct
     * rights to impersonate users.
     *
     * @param userName The user for which to impersonate.
     * @param password The password with which to open a temporary context.
     * @throws ARException
     */
    public void setImpersonatedUser(String userName, String password) throws ARException {
        setImpersonatedUser(userName, password, "");
    }

    /**
     * Using existing connection info in the ARServerUser context, sets the userName as the impersonated
     * user.  This requires the underlying ARServerUser context to have the correct rights to impersonate
     * users.
     * @param userName
     * @param password
     * @throws ARException
     */
    public void setImpersonatedUser(String userName, String password, String authString) throws ARException {
        // The credentials are checked by logging in on a separate copy, which is then logged out,
        // so this.context keeps its own login. If login throws, the impersonated user is left
        // unchanged.
        ARServerUser impersonatedUser = copyContext(this.context);
        // Impersonation is cleared on the copy so that it logs in as userName itself.
        impersonatedUser.setImpersonatedUser(null);
        impersonatedUser.setUser(userName);
        impersonatedUser.setPassword(password);
        impersonatedUser.setAuthentication(authString);
        impersonatedUser.login();
        impersonatedUser.logout();
        this.setImpersonatedUser(userName);
    }

    /**
     * Returns a deep copy of the underlying ARServerUser context object.
     * @return Deep copy of ARServerUser context object.
     * @throws ARException
     */
    public ARServerUser getContextCopy() throws ARException {
        return copyContext(this.context);
    }

    /**
     * @return The deep copy of the HelperContext.
     * @throws ARException
     */
    public HelperContext getCopy() throws ARException {
        // The copy starts with tzOffset 0 and empty group caches, because only the ARServerUser is
        // copied.
        return new HelperContext(getContextCopy());
    }

    /**
     * Given a group name, if the impersonated user (or the logged in user if not impersonating)
     * is in that group, return true, otherwise return false.
     * @param groupName
     * @return
     * @throws ARException
     */
    public boolean userIsMemberOfGroup(String groupName) throws ARException{
        // "Public" and administrators count as members of any group without a server lookup.
        if ("Public".equals(groupName) ||  this.isAdminUser()){
            return true;
        } else {
            for (GroupInfo group : this.getMyGroupsMap().values()){
                for (String name : group.getGroupNames()){
                    // Names are compared case-sensitively against every name GroupInfo reports for
                    // the group.
                    if (name.equals(groupName)){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A null or empty array gives false. The first matching name returns true.
     */
    public boolean userIsMemberOfGroup(String[] groupNames) throws ARException{
        if (groupNames != null){
            for (String groupName : groupNames){
                if (this.userIsMemberOfGroup(groupName)){
                    return true;
                }
            }
        }
        return false;
    }

    public boolean userIsMemberOfGroupById(String groupId) throws ARException{
        if (groupId == null){
            return false;
        }
        
        // Id "0" always counts as a match. Ids are compared as strings of the numeric id, so "05"
        // never matches group 5.
        if ("0".equals(groupId) || this.isAdminUser()){
            return true;
        } 
        
        return this.getMyGroupsMap().containsKey(groupId);
    }

    public boolean userIsMemberOfGroupById(String[] groupIds) throws ARException{
        if (groupIds != null){
            for (String groupId : groupIds){
                if (this.userIsMemberOfGroupById(groupId)){
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Copies each connection setting listed below onto a new ARServerUser. The copy is not logged
     * in by this method.
     */
    private static ARServerUser copyContext(ARServerUser context) throws ARException {
        ARServerUser contextCopy = new ARServerUser();
        contextCopy.setUser(context.getUser());
        contextCopy.setPassword(context.getPassword());
        contextCopy.setImpersonatedUser(context.getImpersonatedUser());
        contextCopy.setServer(context.getServer());
        contextCopy.setPort(context.getPort());
        contextCopy.usePrivateRpcQueue(context.getServerRpcQueueNumber());
        contextCopy.setAuthentication(context.getAuthentication());
        contextCopy.setLocale(context.getLocale());
        contextCopy.setTimeZone(context.getTimeZone());
        contextCopy.setClientType(context.getClientType());
        return contextCopy;
    }

    private TreeMap<String, GroupInfo> getMyGroupsMap() throws ARException{
        if (this.myGroups == null){
            List<GroupInfo> groups;
            if (this.isImpersonating()){
                String impersonatedUser = this.context.getImpersonatedUser();
                // Impersonation is cleared only around getListGroup, so the lookup runs as the
                // login user, and is then put back, also when the lookup fails.
                this.context.setImpersonatedUser(null);
                try {
                    groups = this.context.getListGroup(impersonatedUser, null);
                } finally {
                    this.context.setImpersonatedUser(impersonatedUser);
                }
            } else {
                groups = this.context.getListGroup(this.context.getUser(), null);
            }

            // The keys are String.valueOf(id), so iteration is in string order: "10" comes before
            // "2".
            this.myGroups = new TreeMap<String, GroupInfo>();
            for (GroupInfo group : groups){
                this.myGroups.put(String.valueOf(group.getId()), group);
            }
        }

        return this.myGroups;
    }


    private TreeMap<String, GroupInfo> getGroupsMap() throws ARException {
        if (this.allGroups == null){
            // This is a server-wide list, so it is cached for the lifetime of this object
            // regardless of who is impersonated.
            List<GroupInfo> groups = this.context.getListGroup(null, null);
            this.allGroups = new TreeMap<String, GroupInfo>();
            for (GroupInfo group : groups){
                this.allGroups.put(String.valueOf(group.getId()), group);
            }
        }
        
        return this.allGroups;
    }

    //
    // DEPRECATED METHODS
    //
    /**
     * Use HelperContext(ARServerUser context) instead.
     */
    @Deprecated
    public HelperContext(ARServerUser user, int tcp, int rpc) throws ARException {
        // This builds a new context from the given user's name, password, server and client type.
        // The given tcp port is used instead of the user's own port.
        this(user.getUser(), user.getPassword(), user.getServer(), tcp, rpc, user.getClientType());
    }

    @Deprecated
    private String adminUser = null;

    /**
     * Use getUserName() instead.
     * @return
     */
    @Deprecated
    public String getAdminUser() {
        return this.context.getUser();
    }

    /**
     * Use setImpersonatedUser() with a proper non-admin user instead.
     * @param userName
     */
    @Deprecated
    private void setAdminUser(String userName){
        this.adminUser = userName;
    }

    @Deprecated
    public void login() throws ARException {
        this.context.login();
    }

    @Deprecated
    public void logout(){
        try {
            this.context.logout();
        } catch (Exception e){
            // Any exception from logout is logged and not rethrown.
            logger.warn("There was an error logging '" + this.context.getUser() + "' out.", e);
        }
    }

    @Deprecated
    public void login(String ip) throws ARException {
        // The ip parameter is ignored; this only logs in the context.
        this.context.login();
    }
   
    @Deprecated
    public Hashtable getAllGroups() throws ARException {
        Hashtable result = new Hashtable();
        // A new Hashtable is built on each call, but its GroupInfo values are the same objects
        // held in the cache.
        for (Map.Entry<String, GroupInfo> entry : this.getGroupsMap().entrySet()){
            result.put(entry.getKey(), entry.getValue());
        }
        
        return result;
    }

    @Deprecated
    public GroupInfo[] getMyGroups() throws ARException {
        // The array order follows the string order of the group ids.
        List<GroupInfo> groups = new ArrayList<GroupInfo>(this.getMyGroupsMap().values());
        return groups.toArray(new GroupInfo[groups.size()]);
    }
    
    @Deprecated
    public String translateToGroupNames(String groupIds) throws ARException{
        if (groupIds == null){
            return "";
        }
        
        // For example, "3;99" becomes "<name of 3>,99" when no group 99 exists. Trailing empty
        // pieces are dropped by split.
        return translateToGroupNames(groupIds.split(";"));
    }
    
    @Deprecated
    public String translateToGroupNames(String[] groupIds) throws ARException{
        if (groupIds == null){
            return "";
        }
        
        StringBuilder buffer = new StringBuilder();
        for (String groupId : groupIds){
            // A comma is placed only between items, never leading or trailing.
            if (buffer.length() != 0){
                buffer.append(",");
            }
            
            // An id with no matching group is written as the id itself.
            GroupInfo group = this.getGroupsMap().get(groupId);
            if (group == null){
                buffer.append(groupId);
            } else {
                buffer.append(group.getName());
            }
        }
        
        return buffer.toString();
    }
}
